/*
 * Splits a raw payment result string into its resultStatus, memo and result values; the
 * constructor fills them once and the getters read them. Keys may come in any order, a repeated
 * key keeps its last value, and a null input or a missing key leaves that field null.
 */
package cn.dralalio.tujing.pay.alipay;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** 支付宝支付结果: resultStatus={..};memo={..};result={..}
 */
public class PayResult {
    /**
     * The lazy value ends only at a '}' followed by ';key={' or the end, so 'result={a}b}' yields
     * 'a}b'; DOTALL lets values span lines.
     */
    private static final Pattern ITEM = Pattern.compile(
            "(resultStatus|memo|result)=\\{(.*?)\\}(?=;(?:resultStatus|memo|result)=\\{|$)", Pattern.DOTALL);

    private String resultStatus;
    private String memo;
    private String result;

    public PayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        // Trimming keeps trailing whitespace from blocking the end anchor for the last value.
        Matcher m = ITEM.matcher(rawResult.trim());
        while (m.find()) {
            if ("resultStatus".equals(m.group(1))) {
                resultStatus = m.group(2);
            } else if ("memo".equals(m.group(1))) {
                memo = m.group(2);
            } else {
                result = m.group(2);
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getMemo() {
        return memo;
    }

    public String getResult() {
        return result;
    }
}
