/*
 * Screen contract that receives asset names, a load-finished signal and live account updates, and
 * inherits dialog handling from DialogView.
 */
package app.ui.contract

import androidx.lifecycle.LiveData
import com.dalsanix.anywhereworks.`object`.AssetAccount
import org.json.JSONException

interface AssetView : DialogView {
    @Throws(JSONException::class)
    fun showAssets(assetNames: ArrayList<String>)

    fun onAssetsLoaded()
    fun observeAccounts(accountList: LiveData<List<AssetAccount>>)
}
