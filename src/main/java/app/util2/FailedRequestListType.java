/*
 * Jackson type token that lets ObjectMapper read a JSON array as a List of HttpHelper.
 */
package app.util2;

import com.fasterxml.jackson.core.type.TypeReference;
import com.dalsanix.anywhereworks.http.HttpHelper;

import java.util.List;

 final class FailedRequestListType extends TypeReference<List<HttpHelper>> {
}
