package com.syledex.objects;

import java.util.ArrayList;

/**
 * The cities, states and zip codes of an address lookup, each in the order added.
 */
public class CityStateZipList {
	/**
	 * The three lists fill independently; nothing keeps their lengths or indexes in step.
	 */
	private ArrayList<String> cities = new ArrayList<String>();
	private ArrayList<String> states = new ArrayList<String>();
	private ArrayList<String> zipCodes = new ArrayList<String>();

	public void AddCity(String city) {
		cities.add(city);
	}

	public void AddState(String state) {
		states.add(state);
	}

	public void AddZipCode(String zipCode) {
		zipCodes.add(zipCode);
	}

	public ArrayList<String> getCities() {
		return cities;
	}

	public ArrayList<String> getStates() {
		return states;
	}

	public ArrayList<String> getZipCodes() {
		return zipCodes;
	}
}
