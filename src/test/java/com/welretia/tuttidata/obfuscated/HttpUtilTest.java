/*
 * Recomputes the sign independently and compares it with buildSign. The static appSecret set here
 * stays set for later tests in the same JVM.
 */
package com.welretia.tuttidata.obfuscated;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.junit.Test;

public class HttpUtilTest {
    @Test
    public void signIsFirstAndLastFourOfTheMd5() throws Exception {
        ReportContext context = new ReportContext();
        context.appInfo.appId = "app1";
        context.appInfo.channelId = "mi";
        context.userInfo.userId = "u1";
        context.userInfo.accountType = "REGISTERED";
        HttpUtil.appSecret = "secret";
        // Field order, names and separators must match buildSign exactly. Here postTime "123" is
        // the value passed to buildSign.
        String text = "appId=app1&channelId=mi&userId=u1&accountType=REGISTERED&postTime=123&appSecret=secret";
        // %032x pads leading zeros, so the hash is always 32 characters and substring(28) gives
        // its last four.
        String md5 = String.format("%032x", new BigInteger(1,
                MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))));
        assertEquals(md5.substring(0, 4) + md5.substring(28), HttpUtil.buildSign(context, "123"));
        // The md5 of a single space is expected to be null.
        assertNull(HttpUtil.md5(" "));
    }
}
