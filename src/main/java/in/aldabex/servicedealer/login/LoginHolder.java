/*
 * Holds a single package-visible reference to a LoginContract.LoginView.
 */
package in.aldabex.servicedealer.login;

public final class LoginHolder {
    LoginContract.LoginView loginView;
}
