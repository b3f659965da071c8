package com.mibetro.midrive.app.model;

/**
 * Reply body of /baseServiceApi/V2/getWeatherForecastInt, mapped by fastjson from "resultBodyObject" (WeatherService).
 * No caller reads a field of it yet, so it declares none.
 */
public class Weather {
}
