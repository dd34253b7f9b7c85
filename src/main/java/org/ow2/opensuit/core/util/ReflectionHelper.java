package org.ow2.opensuit.core.util;

import java.lang.reflect.Array;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class ReflectionHelper {
    public static Class type2Class(Type iType) {
        if (iType instanceof Class)
            return (Class) iType;
        if (iType instanceof ParameterizedType)
            return (Class) ((ParameterizedType)iType).getRawType();
        // No Class object exists for a generic array type, so a zero-length array of the erased
        // component is built only to get its class, e.g. List<String>[] gives List[].class.
        if (iType instanceof GenericArrayType) {
            Type componentType = ((GenericArrayType)iType).getGenericComponentType();
            Class componentClass = type2Class(componentType);
            return Array.newInstance(componentClass, 0).getClass();
        }
        // Other Type kinds, such as type variables and wildcards, give null.
        return null;
    }
    
    /**
     * Carries the inclusive range the parsed value had to fit, so a caller can report it;
     * parse2Type passes e.g. -32768 and 32767 for short.
     */
    public static class NumberOutOfBoundsException extends IllegalArgumentException {
        private long min;
        private long max;
        public NumberOutOfBoundsException(long min, long max) {
            this.min = min;
            this.max = max;
        }
        public long getMin() {
            return min;
        }
        public long getMax() {
            return max;
        }
    }
    
    /**
     * If <code>class</code> has a primitive type, the associated non-primitive type is returned.<br>
     * Examples: <code>int->Integer, boolean->Boolean, float->Float, etc.</code><br>
     * When <code>class</code> has a non-primitive type it returns <code>class</code>.
     * @param iClass a primitive or non-primitive class
     * @return the non-primitive equivalent class of iClass
     */
    public static Class getNonPrimitiveClass(Class iClass) {
        if (!iClass.isPrimitive()) {
            return iClass;
        }
        if (iClass == Integer.TYPE) {
            return Integer.class;
        }
        if (iClass == Boolean.TYPE) {
            return Boolean.class;
        }
        if (iClass == Double.TYPE) {
            return Double.class;
        }
        if (iClass == Long.TYPE) {
            return Long.class;
        }
        if (iClass == Float.TYPE) {
            return Float.class;
        }
        if (iClass == Short.TYPE) {
            return Short.class;
        }
        if (iClass == Byte.TYPE) {
            return Byte.class;
        }
        if (iClass == Character.TYPE) {
            return Character.class;
        }
        // Only void.class reaches here, since it is primitive but has no wrapper listed above.
        return null;
    }
    
    /**
     * Returns <code>true</code> if an instance of <code>iSourceClass</code> may be used as value of a parameter of type <code>iTargetClass</code>.<br>
     * This is always the case if <code>iTargetClass.isAssignableFrom(iSourceClass)</code> is true.
     * Additionally primitive types are handled (compatibility between primitive and respective non-primitive types)
     * @param iTargetClass type of a param whose value has to be of compatible type
     * @param iSourceClass type of given value, to be checked against iTargetClass
     * @return true if assignable/compatible
     */
    public static boolean isAssignable(Class iTargetClass, Class iSourceClass) {
        if (iTargetClass == null || iSourceClass == null)
            return false;
        // Boxing both sides makes int and Integer compatible in either direction, but no widening
        // is done: isAssignable(long.class, int.class) is false because Long is not assignable
        // from Integer.
        iTargetClass = getNonPrimitiveClass(iTargetClass);
        iSourceClass = getNonPrimitiveClass(iSourceClass);
        return iTargetClass.isAssignableFrom(iSourceClass);
    }

    /**
     * If iType is an array or implements Collection, the Class of the elements is returned.
     * @param iType the Type that may be an array or collection
     * @return the element class if iType is an array or a collection, null otherwise
     */
    public static Class getVectorElementClass(Type iType) {
        Type t = getVectorElementType(iType);
        if (t == null)
            return null;
        // A type variable or a wildcard has no class of its own: its first upper bound stands for
        // it, e.g. List<? extends Number> gives Number and List<T> gives Object.
        while ((t instanceof TypeVariable) || (t instanceof WildcardType))
            t = (t instanceof TypeVariable) ? ((TypeVariable) t).getBounds()[0] : ((WildcardType) t).getUpperBounds()[0];
        return type2Class(t);
    }
    
    /**
     * If iType is an array or implements Collection, the Type of the elements is returned.
     *
     * @param iType the array or collection
     * @return the Type of the elements
     */
    public static Type getVectorElementType(Type iType) {
        if (iType instanceof Class) {
            Class c = (Class) iType;
            if (c.isArray())
                return c.getComponentType();
            // A raw collection gives no element type, so Object is the most that can be said.
            if (Collection.class.isAssignableFrom(c))
                return Object.class;
            return null;
        } else if (iType instanceof ParameterizedType) {
            ParameterizedType t = (ParameterizedType) iType;
            Class c = (Class) t.getRawType();
            if (c.isArray())
                return c.getComponentType();
            if (Collection.class.isAssignableFrom(c)) {
                // The first type argument is taken as the element type, e.g. List<String> gives
                // String.
                return t.getActualTypeArguments()[0];
            }
            return null;
        } else if (iType instanceof GenericArrayType) {
            return ((GenericArrayType)iType).getGenericComponentType();
        }
        return null;
    }

    /**
     * True for arrays, raw or parameterized collections and generic arrays.
     */
    public static boolean isVector(Type iType) {
        return getVectorElementClass(iType) != null;
    }

    /**
     * Read-only view over an array of any component type, primitive included; the array is not
     * copied, and primitive elements are boxed as they are read through Array.get.
     */
    private static class ArrayReadOnlyCollection implements Collection<Object> {
        private Object array;
        private int len;

        private ArrayReadOnlyCollection(Object iArray) {
            array = iArray;
            // An array's length cannot change, so it is read once.
            len = Array.getLength(iArray);
        }

        public boolean add(Object o) {
            throw new UnsupportedOperationException("This collection may be used for read-only access.");
        }

        public boolean addAll(Collection<? extends Object> c) {
            throw new UnsupportedOperationException("This collection may be used for read-only access.");
        }

        public void clear() {
            throw new UnsupportedOperationException("This collection may be used for read-only access.");
        }

        /**
         * Null is matched by identity and other values by equals, so on an int[]
         * contains(Integer.valueOf(1)) finds the element 1.
         */
        public boolean contains(Object obj) {
            if (obj == null) {
                for (Object o : this) {
                    if (o == null)
                        return true;
                }
            } else
            for (Object o : this) {
                if (obj.equals(o))
                    return true;
            }
            return false;
        }

        public boolean containsAll(Collection<?> c) {
            for (Object o : c) {
                if (!contains(o))
                    return false;
            }
            return true;
        }

        @Override
        public boolean equals(Object obj) {
            // Arrays use identity equality, so two views are equal only when they wrap the same
            // array instance; hashCode follows the same rule.
            if (!(obj instanceof ArrayReadOnlyCollection))
                return false;
            ArrayReadOnlyCollection c = (ArrayReadOnlyCollection) obj;
            return array.equals(c.array);
        }

        @Override
        public int hashCode() {
            return array.hashCode();
        }

        public boolean isEmpty() {
            return len == 0;
        }

        public Iterator<Object> iterator() {
            return new ArrayIterator();
        }
        
        private class ArrayIterator implements Iterator<Object> {
            private int index = 0;
            
            public boolean hasNext() {
                return index <len;
            }

            public Object next() {
                return Array.get(array, index++);
            }

            public void remove() {
                throw new UnsupportedOperationException("This iterator may be used for read-only access.");
            }
            
        }

        public boolean remove(Object o) {
            throw new UnsupportedOperationException("This collection may be used for read-only access.");
        }

        public boolean removeAll(Collection<?> c) {
            throw new UnsupportedOperationException("This collection may be used for read-only access.");
        }

        public boolean retainAll(Collection<?> c) {
            throw new UnsupportedOperationException("This collection may be used for read-only access.");
        }

        public int size() {
            return len;
        }

        public Object[] toArray() {
            // The backing array is returned itself, so writes into the result change the wrapped
            // array.
            if (!array.getClass().getComponentType().isPrimitive()) // object arrays are returned as is
                return (Object[]) array;
            // Primitive arrays are copied into a boxed array, e.g. int[]{1, 2} gives Integer[]{1,
            // 2}.
            Object ret = Array.newInstance(getNonPrimitiveClass(array.getClass().getComponentType()), len);
            for (int i = 0; i < len; i++) {
                Array.set(ret, i, Array.get(array, i));
            }
            return (Object[]) ret;
        }

        public <T> T[] toArray(T[] iArray) {
            // When the given array is too short and the backing array's type fits it, the backing
            // array itself is returned instead of a new one.
            if (iArray.length < len) {
                if (iArray.getClass().isAssignableFrom(array.getClass())) // types compatible
                    return (T[]) array;
                iArray = (T[]) Array.newInstance(iArray.getClass().getComponentType(), len);
            }
            // Elements are written from index 0; a longer given array keeps its entries past len.
            for (int i = 0; i < len; i++) {
                iArray[i] = (T) Array.get(array, i);
            }
            return iArray;
        }

    }

    /**
     * Given an array or collection of objects, returns
     * a Collection object that corresponds to that collection;
     * meant to be used for read-only access, i.e. no new collection
     * is created in case iObject is already a Collection.
     * Note: the returned Collection must only be used
     * for read-only access!
     * 
     * @param iObject array or collection
     * @return a Collection corresponding to the given iObject or null if iObject
     * is not array or Collection, or null if iObject is null
     */
    public static Collection<Object> obj2Collection(Object iObject) {
        if (iObject == null)
            return null;
        // Arrays are wrapped and collections returned as they are, so the result shares storage
        // with iObject in both cases.
        if (iObject.getClass().isArray())
            return new ArrayReadOnlyCollection(iObject);
        if (iObject instanceof Collection)
            return (Collection<Object>) iObject;
        return null;
    }

    /**
     * Convert given collection to corresponding array or collection.<br>
     * The result may share its storage with the given collection.
     * @param iColl a Collection
     * @param iTarget expected Class of return element, either an array, or a subclass of Collection
     * @return (1) <code>iTarget.isArray() == true</code> -> an array of class <code>iTarget.getComponentType()</code>;<br>
     *         (2) <code>iTarget</code> is a Collection type: <code>iColl</code> itself if assignable to <code>iTarget</code>,
     *             an ArrayList for <code>Collection</code> or <code>List</code>,<br>
     *             otherwise a new instance of <code>iTarget</code> with the same elements as <code>iColl</code>,
     *             or null if it cannot be instantiated<br>
     *         <code>iColl == null</code> or any other target -> <code>null</code>
     */
    public static Object collection2Obj(Collection iColl, Class iTarget) {
        if (iColl == null)
            return null;
        if (iTarget.isArray()) {
            if (iTarget.getComponentType().isPrimitive()) {
                // A view over an array of exactly the target primitive type hands back that array
                // unchanged, with no copy.
                if (iColl instanceof ArrayReadOnlyCollection) {
                    ArrayReadOnlyCollection ac = (ArrayReadOnlyCollection) iColl;
                    if (ac.array.getClass().getComponentType() == iTarget.getComponentType()) 
                        return ac.array;
                }
                Object ret = Array.newInstance(iTarget.getComponentType(), iColl.size());
                int i = 0;
                for (Object o : iColl) {
                    // Array.set unboxes and widens each element; null or an element that cannot be
                    // converted to the component type throws IllegalArgumentException.
                    Array.set(ret, i++, o);
                }
                return ret;
            }
            // The zero-length prototype only fixes the component type of the array toArray
            // creates, e.g. String[] for a String[] target.
            Object[] prototype = (Object[]) Array.newInstance(iTarget.getComponentType(), 0);
            return iColl.toArray(prototype);
        }
        if (Collection.class.isAssignableFrom(iTarget)) {
            if (iTarget.isAssignableFrom(iColl.getClass()))
                return iColl;
            // Only Collection and List are mapped to a concrete class; for any other interface or
            // abstract class newInstance below throws InstantiationException and null is returned.
            if (iTarget.isInterface() || (iTarget.getModifiers() & Modifier.ABSTRACT) != 0) {
                if (iTarget == Collection.class || iTarget == List.class)
                    iTarget = ArrayList.class;
                else {
                    System.out.println("error: could not find instantiable class for " + iTarget);
                }
            }
            try {
                // Needs an accessible no-argument constructor; otherwise one of the catches below
                // returns null.
                Collection ret = (Collection) iTarget.newInstance();
                ret.addAll(iColl);
                return ret;
            } catch (InstantiationException e) {
                e.printStackTrace();
                return null;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * Integral targets go through BigInteger so out-of-range text raises
     * NumberOutOfBoundsException rather than wrapping around; text that is not an integer throws
     * NumberFormatException.
     */
    public static Object parse2Type(String iValue, Class target) {
        if (iValue == null)
            return null;
        if (target == Integer.TYPE || target == Integer.class) {
            BigInteger bi = new BigInteger(iValue);
            // For example "2147483648" exceeds Integer.MAX_VALUE and is rejected instead of
            // becoming -2147483648.
            if (bi.compareTo(BigInteger.valueOf(Integer.MIN_VALUE)) < 0 || bi.compareTo(BigInteger.valueOf(Integer.MAX_VALUE)) > 0)
                throw new NumberOutOfBoundsException(Integer.MIN_VALUE, Integer.MAX_VALUE);
            else
                return bi.intValue();
        }
        if (target == BigInteger.class )
            return new BigInteger(iValue);
        if (target == Short.TYPE || target == Short.class) {
            BigInteger bi = new BigInteger(iValue);
            if (bi.compareTo(BigInteger.valueOf(Short.MIN_VALUE)) < 0 || bi.compareTo(BigInteger.valueOf(Short.MAX_VALUE)) > 0)
                throw new NumberOutOfBoundsException(Short.MIN_VALUE, Short.MAX_VALUE);
            else
                return bi.shortValue();
        }
        if (target == Long.TYPE || target == Long.class) {
            BigInteger bi = new BigInteger(iValue);
            if (bi.compareTo(BigInteger.valueOf(Long.MIN_VALUE)) < 0 || bi.compareTo(BigInteger.valueOf(Long.MAX_VALUE)) > 0)
                throw new NumberOutOfBoundsException(Long.MIN_VALUE, Long.MAX_VALUE);
            else
                return bi.longValue();
        }
        if (target == Boolean.TYPE || target == Boolean.class) {
            // Any text other than "true" in any letter case, including "yes" or "1", gives false.
            return "true".equalsIgnoreCase(iValue);
        }
        if (target == String.class)
            return iValue;
        // Any other target, e.g. double, gets the text unchanged.
        return iValue;
    }

    public static void main(String[] args) {
        int[] array = {0, 1, 2};
        Object copy = Array.newInstance(Integer.class, array.length);
        for (int i = 0; i < array.length; i++) {
            Array.set(copy, i, Array.get(array,i));
        }
        System.out.println("array: " + copy);
        System.out.println("instance: " + (Integer[].class.isAssignableFrom(Object[].class)));
    }
}
