package movies.fimplus.vn.andtv.model.momo;

/**
 * The answer of a MoMo wallet link request: its reference and request ids and the URL of the QR
 * image the user scans.
 */
public class SysnMomo {

    private String referenceId;
    private String requestId;
    private String url;

    public String getReferenceId() {
        return referenceId;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getUrl() {
        return url;
    }
}
