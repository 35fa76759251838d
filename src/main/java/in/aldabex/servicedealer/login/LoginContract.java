/*
 * Groups the sign-in interfaces; LoginView declares no methods.
 */
package in.aldabex.servicedealer.login;

/**
 * The sign-in screen's side of the link that LoginHolder keeps.
 */
public interface LoginContract {
    interface LoginView {
    }
}
