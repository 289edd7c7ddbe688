/*
 * Drives a login from an activation code. submitLogin checks the input and the network, then
 * loadDnsList fetches the server list, authenticate turns the code into a username and password,
 * and loginProfile tries each DNS entry in turn until one login succeeds. The steps share
 * multiUserDb, dnsList and currentIndex, and each step starts the next one from its success
 * callback. Results reach the screen through LiveData, toasts and the progress dialog.
 */
package com.zenvizo.xtreamproiptv.viewmodels

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.devcoder.dimaiptv.R
import com.zenvizo.xtreamproiptv.database.MultiUserDBHandler
import com.zenvizo.xtreamproiptv.database.AppSettings
import com.zenvizo.xtreamproiptv.interfaces.ActivationCallback
import com.zenvizo.xtreamproiptv.interfaces.AppUpdateCallback
import com.zenvizo.xtreamproiptv.interfaces.LoginCallback
import com.zenvizo.xtreamproiptv.models.ActivationResponseModel
import com.zenvizo.xtreamproiptv.models.AppUpdateDataModel
import com.zenvizo.xtreamproiptv.models.MultiUserDBModel
import com.zenvizo.xtreamproiptv.utils.ToastHelper
import com.zenvizo.xtreamproiptv.utils.AppUtils
import com.zenvizo.xtreamproiptv.utils.EpgLoader
import com.zenvizo.xtreamproiptv.utils.ProgressDialogUtils

class LogViewModel : ViewModel(), LifecycleObserver {

    /**
     * Carries the activation code that validation and authentication read. It then receives the
     * username, password, url and type as the flow goes on, and is the same object saved on a
     * profile add.
     */
    var multiUserDb: MultiUserDBModel = MultiUserDBModel()
        private set

    /**
     * Posts 0 when the trimmed code is empty. Only the event matters, not the value.
     */
    private val _blankCodeLiveData = MutableLiveData<Int>()
    val blankCodeLiveData: LiveData<Int>
        get() = _blankCodeLiveData

    private val _successLiveData = MutableLiveData<Boolean>()
    val successLiveData: LiveData<Boolean>
        get() = _successLiveData

    val messageLiveData = MutableLiveData<Int>()

    val loadingLiveData = MutableLiveData<Boolean>()

    /**
     * Replaced on each loadDnsList call. loginProfile reads the entry at currentIndex.
     */
    var dnsList: List<String> = mutableListOf()

    /**
     * Reset to 0 only by submitLogin and raised by one on each failed login.
     */
    var currentIndex: Int = 0

    /**
     * Runs only after loadDnsList has set dnsList, because loginProfile reads that list.
     */
    private fun authenticate() {
        EpgLoader.checkActivationCode(multiUserDb.activationCode, object : ActivationCallback {
            override fun onError(message: String) {
                loadingLiveData.postValue(false)
                if (message.isNotEmpty())
                    ToastHelper.show(message)
            }

            override fun onSuccess(response: ActivationResponseModel?) {
                // A null model or an empty data list gives no account: loading ends with the
                // credential error.
                if (response?.data.isNullOrEmpty()) {
                    loadingLiveData.postValue(false)
                    messageLiveData.postValue(R.string.validation_un_pw_error)
                }
                response?.let {
                    val accounts = it.data
                    if (!accounts.isNullOrEmpty()) {
                        val data = accounts[0]
                        // Only status "001" leads to a login. Any other status ends loading and
                        // shows the server's message instead.
                        if (data.status == "001") {
                            multiUserDb.username = data.username ?: ""
                            multiUserDb.password = data.password ?: ""
                            // Passes false, so success marks the app logged in rather than adding
                            // a profile.
                            loginProfile(false)
                        } else {
                            loadingLiveData.postValue(false)
                            ToastHelper.show(data.message)
                        }
                    }
                }
            }
        })
    }

    private fun loadDnsList() {
        EpgLoader.getAppUpdateData(object : AppUpdateCallback {
            override fun onError(message: String) {
                loadingLiveData.postValue(false)
                if (message.isNotEmpty())
                    ToastHelper.show(message)
            }

            override fun onSuccess(appUpdateDataModel: AppUpdateDataModel?) {
                appUpdateDataModel?.let {
                    // The server sends DNS entries as one comma-separated string; with none (or no
                    // model), the list becomes empty and login later reports the credential error.
                    dnsList = if (!appUpdateDataModel.dns.isNullOrEmpty())
                        // For example, "a.com,b.com" gives ["a.com", "b.com"]. Entries are not
                        // trimmed here, so a space after a comma stays in the name passed to
                        // formatUrl.
                        ArrayList(listOf(*appUpdateDataModel.dns!!.split(",".toRegex()).toTypedArray()))
                    else
                        AppUtils.stringToList("")
                    authenticate()
                } ?: onSuccess(AppUpdateDataModel())
            }
        })
    }

    // Tries the DNS entries one after another until a login succeeds
    fun loginProfile(isShowProfile: Boolean) {
        // An empty list fails this test at index 0, so the credential error is posted without any
        // login attempt.
        if (dnsList.size > currentIndex) {
            val dnsName = dnsList[currentIndex]
            multiUserDb.url = AppUtils.formatUrl(dnsName)
            multiUserDb.type = "xtream code api"
            // The url is set before this check, so each DNS entry is checked with its own URL, but
            // only in add-profile mode.
            if (isShowProfile && MultiUserDBHandler.getInstance().isProfileExist(multiUserDb)) {
                messageLiveData.postValue(R.string.profile_exist)
                ProgressDialogUtils.dismiss()
                return
            }

            EpgLoader.login(
                multiUserDb,
                isShowProfile,
                object : LoginCallback {
                    override fun onFailure(message: String?) {
                        // With three entries, failures at index 0 and 1 recurse to the next entry.
                        // A failure at index 2 closes the dialog and shows the message.
                        if (dnsList.size - 1 == currentIndex) {
                            ProgressDialogUtils.dismiss()
                            if (!message.isNullOrEmpty()) {
                                ToastHelper.show(message)
                            }
                        } else {
                            currentIndex += 1
                            loginProfile(isShowProfile)
                        }
                    }

                    override fun onSuccess() {
                        ProgressDialogUtils.dismiss()
                        // Posts the mode, so observers can tell a profile add from a plain login.
                        _successLiveData.postValue(isShowProfile)

                        if (isShowProfile) {
                            MultiUserDBHandler.getInstance().addProfile(multiUserDb)
                        } else {
                            AppSettings.setLoggedIn(true)
                        }
                    }
                }
            )
        } else {
            ProgressDialogUtils.dismiss()
            messageLiveData.postValue(R.string.validation_un_pw_error)
        }
    }

    fun submitLogin() {
        // Both checks must pass. Otherwise the only effect may be the blank-code event.
        if (isInputValid() && AppUtils.isNetworkAvailable()) {
            // Resets the index so each submit starts from the first DNS entry, not where an
            // earlier attempt stopped.
            currentIndex = 0
            loadingLiveData.postValue(true)
            loadDnsList()
        }
    }

    private fun isInputValid(): Boolean {
        val activationCode = multiUserDb.activationCode
        var isValid = true

        // Skips leading and trailing whitespace
        var startPos = 0
        // For an empty code, endPos is -1, the loop is skipped and subSequence(0, 0) is empty.
        var endPos = activationCode.length - 1
        var isStart = false

        while (startPos <= endPos) {
            // Any character with a code at or below a space counts, such as tab and newline. For "
            // ab \n", startPos ends at 2 and endPos at 3, giving "ab". For an all-space code,
            // startPos passes endPos and the result is empty.
            val isWhitespace = activationCode[if (!isStart) startPos else endPos].code <= ' '.code
            if (!isStart) {
                if (!isWhitespace) {
                    isStart = true
                } else {
                    startPos++
                }
            } else {
                if (!isWhitespace) {
                    break
                } else {
                    endPos--
                }
            }
        }

        val trimmed = activationCode.subSequence(startPos, endPos + 1).toString()

        // Only emptiness is checked. The trimmed text is not written back, so authenticate still
        // sends the untrimmed code.
        if (trimmed.isEmpty()) {
            _blankCodeLiveData.postValue(0)
            isValid = false
        }

        return isValid
    }

}
