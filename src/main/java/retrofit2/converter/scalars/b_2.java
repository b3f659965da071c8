/*
 * Groups nine response converters, one for each scalar type. Each takes the String returned by
 * value.l() and turns it into that type, and each keeps a single shared instance in its field a
 * for c_2 to hand out.
 */
package retrofit2.converter.scalars;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Converter;

final class b_2 {
    private b_2() {
    }

    static final class h_2 implements Converter<ResponseBody, Short> {
        static final h_2 a = new h_2();

        @Override
        public Short convert(ResponseBody value) throws IOException {
            // Short.valueOf throws NumberFormatException for text that is not a number or lies
            // outside -32768..32767, e.g. "40000".
            return Short.valueOf(value.l());
        }
    }

    static final class g_2 implements Converter<ResponseBody, Long> {
        static final g_2 a = new g_2();

        @Override
        public Long convert(ResponseBody value) throws IOException {
            // Long.valueOf accepts only whole decimal numbers, so "12.0" fails with
            // NumberFormatException.
            return Long.valueOf(value.l());
        }
    }

    static final class f_2 implements Converter<ResponseBody, Integer> {
        static final f_2 a = new f_2();

        @Override
        public Integer convert(ResponseBody value) throws IOException {
            return Integer.valueOf(value.l());
        }
    }

    static final class e_2 implements Converter<ResponseBody, Float> {
        static final e_2 a = new e_2();

        @Override
        public Float convert(ResponseBody value) throws IOException {
            // Float.valueOf trims surrounding whitespace and accepts forms such as "1e3", "NaN"
            // and "Infinity".
            return Float.valueOf(value.l());
        }
    }

    static final class d_2 implements Converter<ResponseBody, Double> {
        static final d_2 a = new d_2();

        @Override
        public Double convert(ResponseBody value) throws IOException {
            return Double.valueOf(value.l());
        }
    }

    static final class c_2 implements Converter<ResponseBody, Character> {
        static final c_2 a = new c_2();

        @Override
        public Character convert(ResponseBody value) throws IOException {
            String body = value.l();
            // Exactly one character is required; an empty body or "ab" raises an IOException that
            // reports the length, 0 or 2.
            if (body.length() != 1) {
                throw new IOException("Expected body of length 1 for Character conversion but was " + body.length());
            } else {
                return Character.valueOf(body.charAt(0));
            }
        }
    }

    static final class b_3 implements Converter<ResponseBody, Byte> {
        static final b_3 a = new b_3();

        @Override
        public Byte convert(ResponseBody value) throws IOException {
            // The byte range is -128..127, so "200" fails with NumberFormatException.
            return Byte.valueOf(value.l());
        }
    }

    static final class a_2 implements Converter<ResponseBody, Boolean> {
        static final b_2.a_2 a = new b_2.a_2();

        @Override
        public Boolean convert(ResponseBody value) throws IOException {
            // Boolean.valueOf never throws: only "true" in any letter case gives true, and
            // everything else, such as "1" or "yes", gives false.
            return Boolean.valueOf(value.l());
        }
    }

    static final class i_2 implements Converter<ResponseBody, String> {
        static final i_2 a = new i_2();

        @Override
        public String convert(ResponseBody value) throws IOException {
            // The text is returned as is, with no length or format check.
            return value.l();
        }
    }
}
