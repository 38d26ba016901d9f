/*
 * Holds websocket settings: a gateway string, a ping-pong value, a list of subscribable names and
 * nested polling intervals. copyFrom and the setters assign references directly. equals and
 * hashCode cover all four fields, the list and intervals through their own equals and hashCode.
 */
package com.galsario.remote.service.policy;

import static com.galsario.remote.utils.ObjectsExt.deepHashCodeOf;
import static com.galsario.remote.utils.ObjectsExt.nullSafeEquals;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@SuppressWarnings("unused")
public class WebsocketConfig implements Cloneable {

    @SerializedName("api_gateway")
    public String apiGateway;

    /**
     * Boxed Long, so an absent key stays null; this class fixes no unit for it.
     */
    @SerializedName("ping_pong")
    public Long pingPong;

    @SerializedName("subscribable")
    public List<String> subscribable;

    @SerializedName("polling_intervals")
    public PollingIntervals pollingIntervals;

    /**
     * Every field is overwritten, nulls included. The list and the PollingIntervals object are
     * shared with the source, not copied. Changing the source's list afterwards also changes this
     * config's list.
     */
    public void copyFrom(@Nullable WebsocketConfig another) {
        if (null == another) return;
        apiGateway = another.apiGateway;
        pingPong = another.pingPong;
        subscribable = another.subscribable;
        pollingIntervals = another.pollingIntervals;
    }

    public WebsocketConfig setApiGateway(String apiGateway) {
        this.apiGateway = apiGateway;
        return this;
    }

    public WebsocketConfig setPingPong(Long pingPong) {
        this.pingPong = pingPong;
        return this;
    }

    @NonNull
    @Override
    public Object clone() throws CloneNotSupportedException {
        // The clone shares the subscribable list and the PollingIntervals object with the
        // original.
        return super.clone();
    }

    public WebsocketConfig setPollingIntervals(PollingIntervals pollingIntervals) {
        this.pollingIntervals = pollingIntervals;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (null == o || getClass() != o.getClass()) return false;
        WebsocketConfig that = (WebsocketConfig) o;
        return nullSafeEquals(apiGateway, that.apiGateway) &&
                nullSafeEquals(pingPong, that.pingPong) &&
                nullSafeEquals(subscribable, that.subscribable) &&
                nullSafeEquals(pollingIntervals, that.pollingIntervals);
    }

    /**
     * Keeps the caller's list reference, so later changes to that list show in this config and in
     * its hashCode.
     */
    public WebsocketConfig setSubscribable(List<String> subscribable) {
        this.subscribable = subscribable;
        return this;
    }

    @Override
    public int hashCode() {

        return deepHashCodeOf(apiGateway, pingPong, subscribable, pollingIntervals);
    }
}
