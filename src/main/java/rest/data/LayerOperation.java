package rest.data;

import android.os.Parcel;

import api.business.WelcomeOperation;

/**
 * An operation activity of the layer type. It holds the same fields as the welcome one and is
 * stored the same way; only its own CREATOR is needed so that a parcel gives back this type.
 */
public class LayerOperation extends WelcomeOperation {
    private static final long serialVersionUID = 7326120493577136581L;

    public static final Creator<LayerOperation> CREATOR = new Creator<LayerOperation>() {
        @Override
        public LayerOperation createFromParcel(Parcel source) {
            return (LayerOperation) source.readSerializable();
        }

        @Override
        public LayerOperation[] newArray(int size) {
            return new LayerOperation[size];
        }
    };

    public LayerOperation(OperationActivity op) {
        super(op);
    }
}
