// Stand-in for the app's cloud HTTP API: one user account held in memory by CloudStandIn.
package standin.cloud;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * An account as the stand-in keeps it: the login name (email or mobile), the plain password
 * (the expected login hash is derived from it), the tokens handed out by logins and the
 * agreement version the user last accepted, whether it is closed, and the third-party accounts (channel type to channel
 * user id) linked to it.
 */
public class Account {

    final long userID;
    final String userName;
    /** Changed by emailChange and mobileChange. */
    String email;
    String mobile;
    final String password;
    /** The passWord hash a login must send; null for an account without a password. */
    String passWordHash;
    final Set<String> tokens = new HashSet<>();
    final Map<String, String> channelUsers = new HashMap<>();
    boolean mailSubscribed;
    int agreementVersion;
    String lang;
    Object timeOffset;
    /** The push registration token the app last reported for this account. */
    String pushToken;
    /** When a closed account is deleted (epoch ms); null while it is open. */
    Long deleteDate;

    Account(long userID, String userName, String email, String mobile, String password) {
        this.userID = userID;
        this.userName = userName;
        this.email = email;
        this.mobile = mobile;
        this.password = password;
        this.passWordHash = password == null ? null : CloudStandIn.passwordHash(password);
    }

    public long getUserID() {
        return userID;
    }

    public String getUserName() {
        return userName;
    }

    public String getEmail() {
        return email;
    }

    public String getMobile() {
        return mobile;
    }

    public int getAgreementVersion() {
        return agreementVersion;
    }

    /** The channel user id of the linked account of that type ("google", "wechat"...), or null. */
    public String getChannelUserId(String channelType) {
        return channelUsers.get(channelType);
    }

    /** True from the user's closeAccount until closeAccountCancel. */
    public boolean isClosed() {
        return deleteDate != null;
    }

    public boolean isMailSubscribed() {
        return mailSubscribed;
    }
}
