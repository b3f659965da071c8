/*
 * Makes HttpCookie, which is not serializable, storable with Java serialization by writing its
 * fields by hand. writeObject stores the cookie's fields in a fixed order, and readObject reads
 * them back in that order into a new HttpCookie. getCookie returns that rebuilt cookie when
 * present, and otherwise the wrapped one.
 */
package com.mibetro.midrive.base.service.helper;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.HttpCookie;

public class SerializableHttpCookie implements Serializable {
    /**
     * Changing this value makes previously serialized cookies fail to deserialize.
     */
    private static final long serialVersionUID = 6374381323722046732L;

    /**
     * Both fields are transient, so default serialization writes nothing for them; after
     * deserialization cookie is null and only decodedCookie is set.
     */
    private transient final HttpCookie cookie;
    private transient HttpCookie decodedCookie;

    public SerializableHttpCookie(HttpCookie cookie) {
        this.cookie = cookie;
    }

    /**
     * Must read exactly the sequence that writeObject writes; adding or reordering a field breaks
     * cookies already stored.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    String name = (String) in.readObject();
      String value = (String) in.readObject();
      decodedCookie = new HttpCookie(name, value);
      decodedCookie.setComment((String) in.readObject());
      decodedCookie.setCommentURL((String) in.readObject());
      decodedCookie.setDomain((String) in.readObject());
      decodedCookie.setMaxAge(in.readLong());
      decodedCookie.setPath((String) in.readObject());
      decodedCookie.setPortlist((String) in.readObject());
      decodedCookie.setVersion(in.readInt());
      decodedCookie.setSecure(in.readBoolean());
      decodedCookie.setDiscard(in.readBoolean());
  }

    private void writeObject(ObjectOutputStream out) throws IOException {
        HttpCookie cookie = getCookie();
        out.writeObject(cookie.getName());
        out.writeObject(cookie.getValue());
        out.writeObject(cookie.getComment());
        out.writeObject(cookie.getCommentURL());
        out.writeObject(cookie.getDomain());
        out.writeLong(cookie.getMaxAge());
        out.writeObject(cookie.getPath());
        out.writeObject(cookie.getPortlist());
        out.writeInt(cookie.getVersion());
        out.writeBoolean(cookie.getSecure());
        out.writeBoolean(cookie.getDiscard());
    }

    public HttpCookie getCookie() {
        HttpCookie bestCookie = cookie;
        if (decodedCookie != null) {
            bestCookie = decodedCookie;
        }
        return bestCookie;
    }
}
