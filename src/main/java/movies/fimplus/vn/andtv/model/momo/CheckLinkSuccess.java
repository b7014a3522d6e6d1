package movies.fimplus.vn.andtv.model.momo;

/**
 * The answer of the MoMo link check; the app only looks at whether the call succeeded.
 */
public class CheckLinkSuccess {
}
