// Stand-in for Forge's CapabilityToken: an anonymous subclass captures the capability type argument.
package net.minecraftforge.common.capabilities;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class CapabilityToken<T> {
    /** Name of the raw type T, read from the anonymous subclass's generic superclass. */
    String getType() {
        if (!(getClass().getGenericSuperclass() instanceof ParameterizedType pt))
            throw new IllegalStateException("CapabilityToken must be subclassed with a type argument");
        Type t = pt.getActualTypeArguments()[0];
        if (t instanceof ParameterizedType p) t = p.getRawType();
        return t.getTypeName();
    }
}
