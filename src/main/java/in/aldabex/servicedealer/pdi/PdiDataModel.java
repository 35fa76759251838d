/*
 * Holds the details of a PDI as recorded: ids, dealer, time, engine and serial numbers and model,
 * all as text. The protected Parcel constructor reads the seven fields in the same order
 * writeToParcel writes them, and CREATOR exposes that constructor. PDIJobCardModel extends this
 * class, so the same fields also hold the card's current details at the top level of the fetch
 * reply.
 */
package in.aldabex.servicedealer.pdi;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The PDI already recorded for a card ("pdi_data"): the details the PDI page shows, as they stood
 * when it was done. The done card's first page shows only these.
 */
public class PdiDataModel implements Parcelable {
    /**
     * current_time is kept as the server's text; nothing here parses or formats it.
     */
    private String id, dealer_code, dealer_name, current_time, engine_number, serial_number, model;

    public PdiDataModel() {
    }

    /**
     * Parcel data has no keys, so this order must stay identical to writeToParcel; moving one read
     * would shift every later field.
     */
    protected PdiDataModel(Parcel in) {
        id = in.readString();
        dealer_code = in.readString();
        dealer_name = in.readString();
        current_time = in.readString();
        engine_number = in.readString();
        serial_number = in.readString();
        model = in.readString();
    }

    public static final Creator<PdiDataModel> CREATOR = new Creator<PdiDataModel>() {
        @Override
        public PdiDataModel createFromParcel(Parcel in) {
            return new PdiDataModel(in);
        }

        @Override
        public PdiDataModel[] newArray(int size) {
            return new PdiDataModel[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getDealer_code() {
        return dealer_code;
    }

    public String getDealer_name() {
        return dealer_name;
    }

    public String getCurrent_time() {
        return current_time;
    }

    public String getEngine_number() {
        return engine_number;
    }

    public String getSerial_number() {
        return serial_number;
    }

    public String getModel() {
        return model;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A subclass that adds fields does not get them parcelled unless it writes them after
        // these seven.
        dest.writeString(id);
        dest.writeString(dealer_code);
        dest.writeString(dealer_name);
        dest.writeString(current_time);
        dest.writeString(engine_number);
        dest.writeString(serial_number);
        dest.writeString(model);
    }
}
