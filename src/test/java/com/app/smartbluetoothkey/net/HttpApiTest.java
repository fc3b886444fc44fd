/*
 * Runs HttpApi requests through OkHttpWrapper against an ApiServer that each test starts on a free
 * port, with api.url pointed at it and restored afterwards. Each callback lands in an Answer,
 * whose latch lets the test block until the what code and body arrive; bean() parses the body for
 * code, msg and obj. The tests cover the SMS code check on registration, the password check on
 * login, an unreachable port, and the days left before and after payment.
 */
package com.app.smartbluetoothkey.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.app.smartbluetoothkey.bean.ResultBean;
import com.app.smartbluetoothkey.handle.SPHandler;
import com.app.smartbluetoothkey.okhttp.OkHttpWrapper;
import com.app.smartbluetoothkey.server.ApiServer;
import com.app.smartbluetoothkey.utils.GsonUtils;

import java.net.ServerSocket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * HttpApi and OkHttpWrapper against the in-process backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpApiTest {
    private ApiServer server;
    private Context context;
    /**
     * Holds the api.url value from before the test, which tearDown puts back.
     */
    private String apiUrl;

    @Before
    public void setUp() throws Exception {
        // Port 0 makes the server pick a free port, which is read back through getPort.
        server = new ApiServer(0);
        server.start();
        apiUrl = System.getProperty("api.url");
        System.setProperty("api.url", "http://127.0.0.1:" + server.getPort());
        context = RuntimeEnvironment.getApplication();
        SPHandler.init(context);
    }

    @After
    public void tearDown() {
        server.stop();
        if (apiUrl == null) {
            System.clearProperty("api.url");
        } else {
            System.setProperty("api.url", apiUrl);
        }
    }

    @Test
    public void registerNeedsTheSmsCode() throws Exception {
        Answer sent = new Answer();
        HttpApi.getVerifyCode(context, "13800000001", sent);
        // await only checks that an answer came; the code itself is read from the server with
        // smsCode.
        sent.await();

        Answer wrong = new Answer();
        HttpApi.regist(context, "13800000001", "secret", "wrong", wrong);
        // The callback's what carries the request's code: 10002 here for regist, and 10003 for
        // login below.
        assertEquals(10002, wrong.await().what);
        assertEquals("验证码错误", wrong.bean().getMsg());

        Answer right = new Answer();
        HttpApi.regist(context, "13800000001", "secret", server.smsCode("13800000001"), right);
        assertEquals(0, right.await().bean().getCode());
    }

    @Test
    public void loginChecksThePassword() throws Exception {
        Answer sent = new Answer();
        HttpApi.getVerifyCode(context, "13800000002", sent);
        sent.await();
        Answer registered = new Answer();
        HttpApi.regist(context, "13800000002", "secret", server.smsCode("13800000002"), registered);
        registered.await();

        Answer wrong = new Answer();
        HttpApi.login(context, "13800000002", "guess", wrong);
        // A refused login still answers with a body, whose code is non-zero and whose msg is the
        // server's password message.
        ResultBean refused = wrong.await().bean();
        assertTrue(refused.getCode() != 0);
        assertEquals("密码错误", refused.getMsg());

        Answer right = new Answer();
        HttpApi.login(context, "13800000002", "secret", right);
        ResultBean accepted = right.await().bean();
        assertEquals(10003, right.what);
        assertEquals(0, accepted.getCode());
        // On success, obj holds the user id as a string.
        assertTrue(accepted.getObj() instanceof String);
    }

    @Test
    public void unreachableServerAnswersMinusOne() throws Exception {
        // Binding port 0 and then closing the socket yields a port on which nothing listens.
        ServerSocket socket = new ServerSocket(0);
        int closedPort = socket.getLocalPort();
        socket.close();
        System.setProperty("api.url", "http://127.0.0.1:" + closedPort);

        Answer answer = new Answer();
        HttpApi.login(context, "13800000003", "secret", answer);
        // A failed connection still reaches the callback, with what set to -1, so await does not
        // time out.
        assertEquals(-1, answer.await().what);
        assertEquals("", answer.result);
    }

    @Test
    public void daysLeftStayZeroUntilPaid() throws Exception {
        // The days-left request is made for the car code stored under KEY_CAR_DID, which is the
        // same code setPaid uses below.
        SPHandler.put(SPHandler.KEY_CAR_DID, "9083201333");

        Answer unpaid = new Answer();
        HttpApi.getOverTime(context, unpaid);
        // Gson reads a JSON number into an Object field as a Double, which is why the value is
        // cast.
        assertEquals(0.0, (Double) unpaid.await().bean().getObj(), 0);

        server.setPaid("9083201333", 30);
        Answer paid = new Answer();
        HttpApi.getOverTime(context, paid);
        assertEquals(30.0, (Double) paid.await().bean().getObj(), 0);
    }

    private static class Answer implements OkHttpWrapper.HttpResultCallBack {
        /**
         * The latch counts down once, on the first callback; what and result are written before
         * countDown, so await sees them.
         */
        private final CountDownLatch latch = new CountDownLatch(1);
        int what;
        String result;

        @Override
        public void httpResultCallBack(int what, String serverResult, int flag) {
            this.what = what;
            this.result = serverResult;
            latch.countDown();
        }

        Answer await() throws InterruptedException {
            // Fails the test if no callback arrives within ten seconds.
            assertTrue("no answer", latch.await(10, TimeUnit.SECONDS));
            return this;
        }

        ResultBean bean() {
            return GsonUtils.jsonToResultBean(result);
        }
    }
}
