package dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.dalsanix.anywhereworks.`object`.RoleJDONew

/**
 * The user's roles in the Room database; type_id is the account (or stream) a role applies to.
 * No annotation processor runs here: RoleDao_Impl is the hand-written class Room would generate.
 */
@Dao
interface RoleDao {
    @get:Query("SELECT * FROM role_table")
    val liveRoleJdoList: LiveData<List<RoleJDONew>>

    /** True when the user holds ADMIN or OWNER (any case) on the account. */
    @Query("SELECT COUNT(*) > 0 FROM role_table WHERE type_id = :pAccountId AND user_id = :pUserId AND (UPPER(role) = 'ADMIN' OR UPPER(role) = 'OWNER')")
    fun hasAdminAccess(pAccountId: String, pUserId: String): Boolean

    @Query("DELETE FROM role_table")
    fun clearAll()

    @Query("DELETE FROM role_table")
    fun deleteTable()

    @Query("SELECT * FROM role_table WHERE user_id = :pUserId AND type_id = :pAccountId LIMIT 1")
    fun getAccountRoleByUserId(pUserId: String, pAccountId: String): RoleJDONew

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(pRoleJdoList: List<RoleJDONew>)
}
