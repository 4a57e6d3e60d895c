/*
 * Shows one company's details, and gets progress and toast handling from DialogView.
 */
package app.ui.contract

import com.dalsanix.anywhereworks.`object`.CompanyJDO

interface CompanyDetailView : DialogView {
    fun showCompanyDetail(company: CompanyJDO)
}
