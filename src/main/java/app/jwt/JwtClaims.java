/*
 * Holds JWT claims in an insertion-ordered map and lazily derives two cached forms from them.
 * Those forms are the claims' JSON text and its base64url-encoded payload, which is built from the
 * JSON. setClaim clears both caches so the next read rebuilds them. setJwtPayload goes the other
 * way: it decodes a payload into both caches and the map.
 */
package app.jwt;

import org.jose4j.base64url.Base64Url;

import java.io.IOException;
import java.io.StringWriter;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jose4j.lang.JoseException;

import org.jose4j.json.JsonUtil;
import java.nio.charset.StandardCharsets;

public final class JwtClaims {
    protected Base64Url jsonProcessor = new Base64Url();
    private Map<String, Object> claims = new LinkedHashMap();

    private String jwtPayloadCache;
    private String claimsJsonCache;

    public final String getJwtPayload() {
        if (jwtPayloadCache == null) {
            String claimsJson = this.getClaimsJson();

            Base64Url jsonProcessor = this.jsonProcessor;

            // Throws a NullPointerException here if jsonProcessor is null, before any encoding.
            jsonProcessor.getClass();

            jwtPayloadCache = jsonProcessor.encode(claimsJson.getBytes(StandardCharsets.UTF_8));
        }

        return jwtPayloadCache;
    }

    public final String getClaimsJson() {
        if (claimsJsonCache == null) {
            Map<String, Object> claims = this.claims;

            StringWriter writer = new StringWriter();

            String result;
            try {
                JsonUtil.writeJson(claims, writer);
                result = writer.toString();
            } catch (IOException e) {
                // StringWriter does no real I/O, but writeJson declares IOException, so it is
                // rethrown unchecked.
                throw new RuntimeException(e);
            }

            claimsJsonCache = result;
        }

        return claimsJsonCache;
    }

    public final Long getExpirationTime() {
        Object value = claims.get("exp");
        // Any numeric "exp" is widened to Long; a missing claim gives null, and a non-number
        // throws ClassCastException.
        return value != null ? Long.valueOf(((Number) value).longValue()) : null;
    }

    public final Object getClaim(String claimName) {
        return this.claims.get(claimName);
    }

    public final String getStringClaim(String claimName) {
        // Throws ClassCastException when the claim exists but is not a String.
        return (String) this.claims.get(claimName);
    }

    /**
     * The encoded payload becomes its own cache, its UTF-8 decoding becomes the JSON cache, and
     * the parsed JSON replaces the whole claims map.
     */
    final void setJwtPayload(String claimsJson) throws JoseException {
        jwtPayloadCache = claimsJson;
        byte[] decoded = this.jsonProcessor.decode(claimsJson);
        claimsJsonCache = new String(decoded, StandardCharsets.UTF_8);
        this.claims = JsonUtil.parseJson(this.claimsJsonCache);
    }

    public final void setClaim(String claimName, String claimValue) {
        this.claims.put(claimName, claimValue);
        // Both caches are cleared because each is derived from the claims, so stale JSON or
        // payload would otherwise be returned.
        claimsJsonCache = null;
        jwtPayloadCache = null;
    }
}
