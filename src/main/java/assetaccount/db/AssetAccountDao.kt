/*
 * Room access to the asset accounts table: LiveData queries for observed lists, one synchronous
 * full read, a bulk insert, and whole-table deletes.
 */
package assetaccount.db

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.dalsanix.anywhereworks.`object`.AssetAccount

@Dao
interface AssetAccountDao {
    /**
     * With REPLACE, a row whose primary key already exists overwrites the stored row instead of
     * failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(assetAccounts:ArrayList<AssetAccount>)

    /**
     * A null pAccountTitle makes title != NULL evaluate to NULL in SQL, so no rows come back.
     */
    @Query("SELECT * FROM ASSET_ACCOUNTS_TABLE where title!=:pAccountTitle AND is_asset_active = 1 ORDER BY title DESC")
    fun getOtherActiveAssetAccounts(pAccountTitle: String?): LiveData<List<AssetAccount>>

    @Query("SELECT * FROM ASSET_ACCOUNTS_TABLE WHERE is_asset_active = 1")
    fun getActiveAssetAccounts(): LiveData<List<AssetAccount>>

    @Query("SELECT * FROM ASSET_ACCOUNTS_TABLE")
    fun getAllAssetAccounts(): LiveData<List<AssetAccount>>

    /**
     * Runs on the calling thread, and Room rejects it on the main thread unless the database
     * allows main-thread queries.
     */
    @Query("SELECT * FROM ASSET_ACCOUNTS_TABLE")
    fun getAllAssetAccountsSync(): ArrayList<AssetAccount>

    @Query("SELECT * FROM ASSET_ACCOUNTS_TABLE WHERE account_no LIKE :pAccountNo")
    fun hasAccountNumber(pAccountNo:String):Boolean

    @Query("DELETE FROM ASSET_ACCOUNTS_TABLE")
    fun deleteAll()

    @Query("DELETE FROM asset_accounts_table")
    fun deleteAllAssets()
}
