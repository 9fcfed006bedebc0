package android.support.e;

/**
 * Stand-in for the support library's application base class that TMApplication extends. The
 * support library is not served here; this base adds nothing to android.app.Application.
 */
public class b extends android.app.Application {
}
