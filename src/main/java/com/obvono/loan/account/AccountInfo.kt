/*
 * Extends the login model with the fetched user profile and its raw response JSON; UserManager
 * persists this as a whole.
 */
package com.obvono.loan.account

import com.obvono.loan.account.api.model.QryUserResponse
import com.obvono.loan.account.api.model.UserLoginModel

class AccountInfo : UserLoginModel() {
    var userInfo : QryUserResponse? = null
    var responseJson : String? = null
}
