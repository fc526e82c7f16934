/*
 * Builds java.lang.reflect.Type values for nested generics with a chain of builders. Each
 * beginSubType opens a child that remembers its parent, and endSubType builds the child and adds
 * it to the parent's arguments. Example:
 * newInstance(BaseResp.class).beginSubType(List.class).addTypeParam(User.class).endSubType().build()
 * gives BaseResp<List<User>>.
 */
package com.brirono.common.https.convert.type;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a parameterized Type such as BaseResp&lt;List&lt;User&gt;&gt; for Gson: newInstance(raw),
 * then type arguments, with beginSubType/endSubType around a nested generic argument.
 */
public final class TypeBuilder {

    private final TypeBuilder parent;
    private final Class<?>    raw;
    private final List<Type>  args = new ArrayList<>();

    private TypeBuilder(Class<?> raw, TypeBuilder parent) {
        this.raw = raw;
        this.parent = parent;
    }

    public static TypeBuilder newInstance(Class<?> raw) {
        return new TypeBuilder(raw, null);
    }

    public TypeBuilder addTypeParam(Type type) {
        args.add(type);
        return this;
    }

    public TypeBuilder beginSubType(Class<?> raw) {
        return new TypeBuilder(raw, this);
    }

    public TypeBuilder endSubType() {
        if (parent == null) {
            // Calling endSubType on the root throws, since there is no parent to add to.
            throw new IllegalStateException("endSubType without beginSubType");
        }
        parent.args.add(build());
        return parent;
    }

    public Type build() {
        if (args.isEmpty()) {
            // With no type arguments the plain class is returned, not a ParameterizedType.
            return raw;
        }
        final Type[] actual = args.toArray(new Type[0]);
        return new ParameterizedType() {
            @Override
            public Type[] getActualTypeArguments() {
                // The arguments are copied at build time and a clone is returned, so neither later
                // addTypeParam calls nor callers can change the built type.
                return actual.clone();
            }

            @Override
            public Type getRawType() {
                return raw;
            }

            @Override
            public Type getOwnerType() {
                return null;
            }
        };
    }
}
