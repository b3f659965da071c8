package jsonformat;

/**
 * Binds format.Formatter to String, so format takes and returns text.
 */
public interface Formatter2 extends com.elvishew.xlog.formatter.Formatter<String> {

}
