package presenters

import kotlinx.coroutines.delay
import java.util.UUID

class GoogleAccountSignInCoroutine(private val hasDelay: Boolean, private val presenter: BrandingLoginPresenterImpl) {
    suspend operator fun invoke() {
        // Waits presenter.delayMillis only when hasDelay is set.
        if(hasDelay) delay(presenter.delayMillis)
        try {
            val getCustomCredentialOption = d3.b_2.a_2(presenter.configPreferences.getString("sever_client_id","").toString())
            // A fresh random UUID for every attempt.
            getCustomCredentialOption.b(UUID.randomUUID().toString())
            val response = presenter.requestGoogleSignIn(getCustomCredentialOption.a())
            // A null response ends silently; exceptions are only printed.
            if(response!=null){
                presenter.handleGoogleCredential(response)
            }

        }catch (e:Exception){
            e.printStackTrace()
        }
    }
}
