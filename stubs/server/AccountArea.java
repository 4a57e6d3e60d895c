// Part of the backend stand-in (see BackendStandIn.java): the requests made before sign-in and to
// verify an account (the password-reset mail and the mobile number's code by SMS), which can't be
// had here. It keeps the requests and the codes it sends, where a run reads them as the user's
// inbox or phone would show them.
package server;

import com.fullauth.api.service.FullAuthOauthService;
import com.fullauth.api.service.MFAService;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * POST passwordResetUrl {email, brandId[, source]} (no sign-in) answers {status}: true when the
 * stand-in holds a user with that email, who is sent the reset link. POST verificationSendUrl
 * {mobile_number, brand_id, channel} sends the signed-in user a code by SMS and answers {success,
 * verification_id}; POST verificationValidateUrl {verification_code, verification_id} answers
 * {success, valid}: valid when the code is the one sent for that id and not used yet.
 */
public final class AccountArea implements BackendStandIn.Area {
    private final BackendStandIn backend;
    private final SecureRandom random = new SecureRandom();
    /** The password-reset requests as the app sent them, in order. */
    public final List<JSONObject> resetRequests = new CopyOnWriteArrayList<>();
    /** verification_id -> the code sent for it, until it is used. */
    private final Map<String, String> codesById = new ConcurrentHashMap<>();
    /** Mobile number -> the last code sent to it by SMS. */
    private final Map<String, String> smsByNumber = new ConcurrentHashMap<>();

    AccountArea(BackendStandIn backend) {
        this.backend = backend;
    }

    /** Makes the user's password sign-in need a second step: a one-time code sent by e-mail. */
    public void requireSecondStep(BackendStandIn.User user) {
        FullAuthOauthService.requireSecondStep(user.login);
    }

    /** The last sign-in code e-mailed to the user, as the user's inbox shows it; null when none was sent. */
    public String lastEmailedCode(BackendStandIn.User user) {
        return MFAService.lastCodeSentTo(user.login);
    }

    /** The last verification code sent by SMS to this number, as the phone shows it; null when none was sent. */
    public String lastSmsCode(String mobileNumber) {
        return smsByNumber.get(mobileNumber);
    }

    @Override
    public boolean handle(HttpExchange exchange, BackendStandIn.User user, String method, String path) throws IOException, JSONException {
        if (method.equals("POST") && path.equals("/sendResetPasswordReqToAW")) {
            JSONObject request = new JSONObject(BackendStandIn.body(exchange));
            resetRequests.add(request);
            boolean known = backend.user(request.optString("email")) != null;
            BackendStandIn.reply(exchange, 200, new JSONObject().put("status", known));
        } else if (user != null && method.equals("POST") && path.equals("/v1/mobile-verification/send")) {
            String number = new JSONObject(BackendStandIn.body(exchange)).optString("mobile_number");
            if (!number.matches("\\+\\d{6,17}")) {
                BackendStandIn.reply(exchange, 200, new JSONObject().put("success", false));
                return true;
            }
            String id = UUID.randomUUID().toString();
            String code = String.format("%06d", random.nextInt(1_000_000));
            codesById.put(id, code);
            smsByNumber.put(number, code);
            BackendStandIn.reply(exchange, 200, new JSONObject().put("success", true).put("verification_id", id));
        } else if (user != null && method.equals("POST") && path.equals("/v1/mobile-verification/validate")) {
            JSONObject request = new JSONObject(BackendStandIn.body(exchange));
            String id = request.optString("verification_id");
            boolean valid = codesById.remove(id, request.optString("verification_code"));
            BackendStandIn.reply(exchange, 200, new JSONObject().put("success", valid).put("valid", valid));
        } else {
            return false;
        }
        return true;
    }
}
