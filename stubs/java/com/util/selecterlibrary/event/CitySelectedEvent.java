/*
 * Stand-in for com.util.selecterlibrary.event.CitySelectedEvent, from an unpublished city
 * selector library: the EventBus event CityAdapter posts when a city row is tapped.
 */
package com.util.selecterlibrary.event;

public class CitySelectedEvent {
}
