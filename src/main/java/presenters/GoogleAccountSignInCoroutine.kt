/*
 * Requests a Google sign-in credential with a fresh random nonce, optionally after the presenter's
 * delay, and passes a non-null response to the presenter; any exception is only printed.
 */
package presenters

import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption
import kotlinx.coroutines.delay
import java.util.UUID

class GoogleAccountSignInCoroutine(private val hasDelay: Boolean, private val presenter: BrandingLoginPresenterImpl) {
    suspend operator fun invoke() {
        if(hasDelay) delay(presenter.delayMillis)
        try {
            // The server client id comes from configPreferences, and a missing key gives an empty
            // string.
            val getCustomCredentialOption = GetSignInWithGoogleOption.Builder(presenter.configPreferences.getString("sever_client_id","").toString())
            getCustomCredentialOption.setNonce(UUID.randomUUID().toString())
            val response = presenter.requestGoogleCredential(getCustomCredentialOption.build())
            if(response!=null){
                presenter.handleGoogleCredential(response)
            }

        }catch (e:Exception){
            e.printStackTrace()
        }
    }
}
