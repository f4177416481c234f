package com.valredor.rider.model;

import java.io.Serializable;

/**
 * Car and room assigned on a segment: {"car", "room"}; either may be missing.
 */
public class Compartment implements Serializable {
    private String car;
    private String room;

    public Compartment(JsonPayload json) {
        car = json.getString("car");
        room = json.getString("room");
    }

    public String getCar() {
        return car;
    }

    public String getRoom() {
        return room;
    }

    public boolean hasCar() {
        return car != null && car.length() > 0;
    }

    public boolean hasRoom() {
        return room != null && room.length() > 0;
    }

    /**
     * True once a car or a room is assigned.
     */
    public boolean isAssigned() {
        return hasCar() || hasRoom();
    }
}
