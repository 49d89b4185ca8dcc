/*
 * MainActivity calls this on its fragments after a login returns.
 */
package jalvitra.mobhis.mbcomuser.pfvaidebici;

public interface LoginListener
{
    void onLogin();
}
