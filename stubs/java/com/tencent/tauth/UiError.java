// Stand-in for the QQ open SDK's com.tencent.tauth.UiError (only named as a parameter type).
package com.tencent.tauth;

/**
 * This is empty, while the QQ SDK's UiError carries errorCode, errorMessage and errorDetail.
 */
public class UiError {
}
