/*
 * Supplies scalar converters. requestBodyConverter accepts String and the eight primitive types
 * and their boxed forms, and all of them share the text converter a_2.a; d picks the matching
 * response converter from b_2. Both return null for any other type, which Retrofit treats as this
 * factory declining it. Instances come only from f(), because the constructor is private.
 */
package retrofit2.converter.scalars;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import javax.annotation.Nullable;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public final class c_2 extends Converter.Factory {
    @Override
    public @Nullable
    Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        // The check compares Type objects by identity, so only these exact Class objects match; a
        // parameterized type such as List<String> is a different Type and gets null.
        if (type != String.class && type != Boolean.TYPE && type != Boolean.class && type != Byte.TYPE && type != Byte.class && type != Character.TYPE && type != Character.class && type != Double.TYPE && type != Double.class && type != Float.TYPE && type != Float.class && type != Integer.TYPE && type != Integer.class && type != Long.TYPE && type != Long.class && type != Short.TYPE && type != Short.class) {
            return null;
        } else {
            return a_2.a;
        }
    }

    @Override
    public @Nullable
    Converter<ResponseBody, ?> d(Type type, Annotation[] annotations, Retrofit retrofit) {
        // Checks run String first, then Boolean, Byte, Character, Double, Float, Integer, Long and
        // Short, each against both the boxed and the primitive class, e.g. int.class falls through
        // to the Integer test and yields b_2.f_2.a.
        if (type == String.class) {
            return b_2.i_2.a;
        } else if (type != Boolean.class && type != Boolean.TYPE) {
            if (type != Byte.class && type != Byte.TYPE) {
                if (type != Character.class && type != Character.TYPE) {
                    if (type != Double.class && type != Double.TYPE) {
                        if (type != Float.class && type != Float.TYPE) {
                            if (type != Integer.class && type != Integer.TYPE) {
                                if (type != Long.class && type != Long.TYPE) {
                                    return type != Short.class && type != Short.TYPE ? null : b_2.h_2.a;
                                } else {
                                    return b_2.g_2.a;
                                }
                            } else {
                                return b_2.f_2.a;
                            }
                        } else {
                            return b_2.e_2.a;
                        }
                    } else {
                        return b_2.d_2.a;
                    }
                } else {
                    return b_2.c_2.a;
                }
            } else {
                return b_2.b_3.a;
            }
        } else {
            return b_2.a_2.a;
        }
    }

    private c_2() {
    }

    public static c_2 f() {
        return new c_2();
    }
}
