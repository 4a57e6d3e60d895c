/*
 * Loads company details and working hours at the same time and then publishes the company to the
 * view. run turns loading on and runs CompanyDetailsLoadCoroutine on the IO dispatcher inside
 * supervisorScope. Each fetch is a thin wrapper around a presenter method. The results are parsed
 * into presenter state, and working hours are collapsed before they are stored on
 * presenter.company. After the load, an error flag on the presenter shows a toast and is cleared,
 * and publishCompany runs in either case.
 */
package presenters

import app.util2.CallDialogs
import app.util2.ChatUtils
import app.util2.SentryReporting
import com.dalsanix.anywhereworks.http.HttpHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.withContext

class CompanyDetailsHandlerCoroutine(private val presenter: CompanyInfoPresenter) {
    suspend fun run() {
        presenter.view.setLoading(true)

        withContext(Dispatchers.IO) {
            // supervisorScope returns only after both async children finish, and one child failing
            // does not cancel the other.
            supervisorScope {
                CompanyDetailsLoadCoroutine(presenter).run(this)
            }
        }

        if (presenter.hasError) {
            CallDialogs.showToast(presenter.context, "Something went wrong")
            presenter.clearError()
        }
        // This runs even after an error, publishing whatever was parsed before the failure.
        presenter.publishCompany()
        presenter.view.setLoading(false)
    }

    class CompanyDetailsLoadCoroutine(private val presenter: CompanyInfoPresenter) {
        suspend fun run(scope: CoroutineScope) {
            // Both requests are started in parallel before either is awaited
            val lCompanyDetailsCall = scope.async {
                CompanyDetailsFetchCoroutine(presenter).run()
            }

            val lCompanyWorkingHoursCall = scope.async {
                WorkingHoursFetchCoroutine(presenter).run()
            }

            try {
                // await rethrows a child's exception into the catch below. If the details call
                // throws, the working hours result is never parsed.
                val companyInfoRes = lCompanyDetailsCall.await()
                val accountDetailsRes = lCompanyWorkingHoursCall.await()

                companyInfoRes?.let { presenter.parseCompanyDetails(it) }

                lCompanyWorkingHoursCall?.let {
                    accountDetailsRes?.let { res -> presenter.parseWorkingHours(res) }
                    // The hours are collapsed only when the list is non-empty. The sorted list is
                    // assigned either way, so an empty list is stored when there are no hours.
                    if (presenter.workingHours.size > 0) {
                        val workingHours = presenter.workingHours
                        presenter.workingHours = ChatUtils.collapseWorkingHours(workingHours)
                    }
                    presenter.company.setMWorkingHoursSortedList(presenter.workingHours)
                }
            } catch (ex: Exception) {
                // Exceptions are reported and logged but not rethrown, so run still publishes and
                // turns loading off.
                SentryReporting.SentryEventBuilder.reportException(ex)
                ex.printStackTrace()
            }
        }

        class CompanyDetailsFetchCoroutine(private val presenter: CompanyInfoPresenter) {
            suspend fun run(): HttpHelper? = presenter.fetchCompanyInfo()
        }

        class WorkingHoursFetchCoroutine(private val presenter: CompanyInfoPresenter) {
            suspend fun run(): HttpHelper? = presenter.fetchAccountDetails()
        }
    }
}
