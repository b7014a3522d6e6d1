/*
 * Holds one chosen pair of payment method and payment source, both of the nested types of
 * MethodsAndSourcesResponse. Each starts null and can be set independently.
 */
package movies.fimplus.vn.andtv.model.payment;

public class DefaultPayment {
    private MethodsAndSourcesResponse.MethodsBean method;
    private MethodsAndSourcesResponse.SourcesBean source;

    public MethodsAndSourcesResponse.MethodsBean getMethod() {
        return method;
    }

    public void setMethod(MethodsAndSourcesResponse.MethodsBean method) {
        this.method = method;
    }

    public MethodsAndSourcesResponse.SourcesBean getSource() {
        return source;
    }

    public void setSource(MethodsAndSourcesResponse.SourcesBean source) {
        this.source = source;
    }
}
