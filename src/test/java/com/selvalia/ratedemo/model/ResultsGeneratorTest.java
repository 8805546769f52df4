/*
 * Checks the full result text ResultsGenerator builds for one hourly gas rate, calorific value and
 * gross-to-net divisor.
 */
package com.selvalia.ratedemo.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ResultsGeneratorTest {

    @Test
    public void turnsHourlyRateIntoFlowAndHeatInput() {
        // 1.5 m³/h: 1.5 / 3.6 = 0.42 l/s; 1.5 x 35.3147 = 52.97 ft³/h; 1.5 x 39.71 = 59.565 MJ/h,
        // / 3.6 = 16.55 kW, x 3412.14 = 56457 BTU/h; net is gross / 1.11.
        String expected = "Gas rate:\n1.50 m³/h\n0.42 l/s\n52.97 ft³/h\n\n"
                + "Gross heat input:\n59.57 MJ/h\n16.55 kW\n56457 BTU/h\n\n"
                + "Net Heat input:\n53.66 MJ/h\n14.91 kW\n50862 BTU/h\n\n"
                + "All values are based on a natural gas calorific value of 39.71 MJ/m³";
        // Arguments are the rate in m³/h, the calorific value in MJ/m³, the divisor giving net
        // from gross, and the gas name that ends the last line.
        assertEquals(expected, new ResultsGenerator(1.5, 39.71, 1.11, "natural gas").getResults());
    }
}
