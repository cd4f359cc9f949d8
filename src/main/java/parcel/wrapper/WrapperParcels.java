package parcel.wrapper;

import android.os.Parcel;

import com.google.android.gms.dynamic.IObjectWrapper;

public final class WrapperParcels {
   // Reads the binder as an IObjectWrapper, then recycles the parcel.
   public static IObjectWrapper readWrapper(Parcel parcel) {
      IObjectWrapper wrapper = IObjectWrapper.Stub.asInterface(parcel.readStrongBinder());
      // The caller must not read from or reuse the parcel after this call.
      parcel.recycle();
      return wrapper;
   }
}
