/*
 * Android binder interface with three calls that cross a process boundary and so may each fail
 * with RemoteException.
 */
package unnamed;

import android.os.IInterface;
import android.os.RemoteException;

public interface RemoteConfigService extends IInterface {
    FetchResult fetchResponse(FetchRequest request) throws RemoteException;

    boolean handleRequest(ServiceRequest request, RequestParams params) throws RemoteException;

    boolean isReady() throws RemoteException;
}
