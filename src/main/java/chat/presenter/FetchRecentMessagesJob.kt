/*
 * Loads a visitor's recent chat history from the server and passes it to the presenter. run shows
 * a loading indicator for a first load, does the network call and parsing on the IO dispatcher
 * through staffSync, then hides either the loading indicator or the load-more progress, depending
 * on isLoadMore. staffSync stores each returned staff member as an agent, hands conversations and
 * messages to the presenter, and shows a welcome message when a first load returns no messages.
 */
package chat.presenter

import android.util.Log
import chat.support.api.ChatApi
import chat.support.util.ChatConfig
import chat.support.model.AgentDetails
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject

class FetchRecentMessagesJob(
    private val presenter: SupportChatPresenter,
    private val isLoadMore: Boolean,
    private val timestamp: Long
) {

    suspend fun run(scope: CoroutineScope) {
        if (!isLoadMore) {
            presenter.view().showLoading()
        }

        // withContext suspends until staffSync returns, so the indicator is hidden only after
        // parsing and the presenter callbacks finish; staffSync catches its own failures, so the
        // hiding still runs.
        withContext(Dispatchers.IO) {
            staffSync()
        }

        if (!isLoadMore) {
            presenter.view().hideLoading()
        } else
            presenter.view().hideLoadMoreProgress()
    }

    private fun staffSync() {
        // Without a stored visitor_id nothing is requested and the job changes no data.
        if (!presenter.preferences().getString("visitor_id", "").equals("", false)) {
            try {
                val recentMessage =
                    ChatApi().fetchRecentMessages(
                        timestamp,
                        presenter.preferences().getString("visitor_id", "")!!,
                        ChatConfig.getProjectId(presenter.context()),
                        isLoadMore
                    )

                if (recentMessage != null) {
                    val statusCode = recentMessage.getStatusCode().toString()

                    Log.i("Chat Support SDK : " + " fetchRecentMessages", statusCode)

                    val content = recentMessage.getResponseContent()

                    Log.i("Chat Support SDK : " + " fetchRecentMessages", content)
                }

                // Only a 200 response is parsed; any other status, or a null result, ends the sync
                // after logging.
                if (recentMessage != null && recentMessage.getStatusCode() == 200)
                    try {
                        val `object` = JSONObject(recentMessage.getResponseContent())
                        val dataObject = `object`.get("data") as JSONObject
                        val staff = dataObject.getJSONArray("staffs")

                        if (staff.length() > 0) {
                            for (j in 0 until staff.length()) {
                                // Each getString throws JSONException on a missing field, which
                                // ends the whole parse; agents inserted for earlier entries stay
                                // stored.
                                val agentObject = staff[j] as JSONObject

                                Log.d("Chat Support SDK : " + "staff " + j, agentObject.toString())

                                // store the agent
                                val staffFromApi = AgentDetails(
                                    agentObject.getString("key"),
                                    "",
                                    "",
                                    agentObject.getString("firstName"),
                                    agentObject.getString("lastName"),
                                    "",
                                    agentObject.getString("photoUrl")
                                )

                                presenter.agentDao().insert(staffFromApi)
                            }
                        }

                        val messages = dataObject.getJSONArray("messages")

                        // The else pairs with the inner if: on a first load with no conversations,
                        // isFirstMessage becomes true and is_second_message false.
                        if (!isLoadMore)
                            if (dataObject.getJSONArray("conversations").length() > 0)
                                presenter.processConversations(
                                    dataObject.getJSONArray("conversations"),
                                    dataObject.getJSONArray("messages")
                                )
                            else {
                                presenter.storage().putValue(true, "isFirstMessage")
                                presenter.storage().putValue(false, "is_second_message")
                            }

                        if (messages.length() > 0) {
                            presenter.processMessages(dataObject.getJSONArray("messages"))
                        } else if (messages.length() == 0 && !isLoadMore) {
                            presenter.view().showWelcomeMessage("", true)
                        }
                    } catch (ex: JSONException) {
                        ex.printStackTrace()
                    }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

}
