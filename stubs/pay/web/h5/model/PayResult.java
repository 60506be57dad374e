// Stand-in for the Alipay billing SDK: the result of an H5 pay, its code and the page to return to.
package pay.web.h5.model;

public class PayResult {

    public static final String NOT_PAID = "-2";

    private final String result;
    private final String returnUrl;

    public PayResult(String result, String returnUrl) {
        this.result = result;
        this.returnUrl = returnUrl;
    }

    public String getResult() {
        return result;
    }

    public String getReturnUrl() {
        return returnUrl;
    }
}
