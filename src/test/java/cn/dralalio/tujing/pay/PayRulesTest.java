/*
 * Checks that PayResult splits an Alipay answer into resultStatus, memo and result, each taken
 * from its braces. Braces and quotes nested inside the result are kept whole. A string without
 * those fields, or null, yields a null status instead of throwing.
 */
package cn.dralalio.tujing.pay;

import static org.junit.Assert.*;

import cn.dralalio.tujing.pay.alipay.PayResult;
import org.junit.Test;

/** The Alipay answer as the app reads it. */
public class PayRulesTest {

    @Test
    public void payResultReadsItsThreeParts() {
        PayResult cancelled = new PayResult("resultStatus={6001};memo={用户取消};result={}");
        assertEquals("6001", cancelled.getResultStatus());
        assertEquals("用户取消", cancelled.getMemo());
        assertEquals("", cancelled.getResult());
        PayResult paid = new PayResult("resultStatus={9000};memo={};result={a=\"1\";b={\"x\":2}&sign=\"s\"}");
        assertEquals("9000", paid.getResultStatus());
        assertEquals("a=\"1\";b={\"x\":2}&sign=\"s\"", paid.getResult());
        assertNull(new PayResult("garbage").getResultStatus());
        assertNull(new PayResult(null).getResultStatus());
    }
}
