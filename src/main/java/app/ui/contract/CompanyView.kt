/*
 * Company screen callbacks: show the company, toggle loading, show an edit icon for admins, and
 * show an error by Int message id.
 */
package app.ui.contract

import com.dalsanix.anywhereworks.`object`.CompanyJDO

interface CompanyView {
    fun showCompany(company: CompanyJDO)
    fun setLoading(loading: Boolean)
    fun showEditIcon(isAdmin: Boolean)
    fun showError(messageId: Int)
}
