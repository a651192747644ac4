package share.login;

/** Profile of an account of a third-party login platform. */
public class UserInfo {
    public enum Gender {
        MALE, FEMALE
    }

    private String userIcon;
    private String userName;
    private Gender userGender;

    public String getUserIcon() {
        return userIcon;
    }

    public String getUserName() {
        return userName;
    }

    public Gender getUserGender() {
        return userGender;
    }
}
