package movies.fimplus.vn.andtv.model.momo;

/**
 * The answer of the MoMo OTP check; its message is shown to the user.
 */
public class SysnSuccess {

    private String message;

    public String getMessage() {
        return message;
    }
}
