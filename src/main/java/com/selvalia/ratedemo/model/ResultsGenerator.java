/*
 * Converts a measured gas rate in cubic metres per hour into other volume units and into gross and
 * net heat input, then formats all of it as one multi-line report. The constructor does all the
 * work once, and getResults only returns the finished text.
 */
package com.selvalia.ratedemo.model;

public class ResultsGenerator {

    private String results;

    public ResultsGenerator(double metresVolume, double calorificValue, double grossToNet, String gasType) {
        // The factor is cubic feet per cubic metre.
        double feetVolume = metresVolume * 35.314666721;
        // 1 m³/h is 1000 litres over 3600 seconds, so dividing by 3.6 gives l/s.
        double litresVolume = metresVolume / 3.6;
        //===HEAT VALUES===
        double grossMjHeatInput = metresVolume * calorificValue;
        // Dividing MJ/h by 3.6 gives kW. For example, 1 m³/h at 39.5 MJ/m³ gives 39.5 MJ/h, which
        // is about 10.97 kW.
        double grossKwHeatInput = grossMjHeatInput / 3.6;
        double grossBtuHeatInput = grossKwHeatInput * 3412.141633128;
        // Net values divide gross by the ratio. A ratio of 1.1 turns 11 MJ/h gross into 10 MJ/h
        // net, and a ratio of zero gives Infinity.
        double netMjHeatInput = grossMjHeatInput / grossToNet;
        double netKwHeatInput = grossKwHeatInput / grossToNet;
        double netBtuHeatInput = grossBtuHeatInput / grossToNet;
        //===DECIMAL PLACES===
        String mr_hr = String.format("%.2f", metresVolume);
        String ft_hr = String.format("%.2f", feetVolume);
        String l_sec = String.format("%.2f", litresVolume);
        String gro_mj_hr = String.format("%.2f", grossMjHeatInput);
        String gro_kw_hr = String.format("%.2f", grossKwHeatInput);
        // BTU/h values are rounded to whole numbers.
        String gro_btu_hr = String.format("%.0f", grossBtuHeatInput);
        String net_mj_hr = String.format("%.2f", netMjHeatInput);
        String net_kw_hr = String.format("%.2f", netKwHeatInput);
        String net_btu_hr = String.format("%.0f", netBtuHeatInput);
        String cal_val = String.format("%.2f", calorificValue);
        //===OUTPUT===
        results = "Gas rate:\n" +
                mr_hr + " m³/h\n" +
                l_sec + " l/s\n" +
                ft_hr     + " ft³/h\n\n" +
                "Gross heat input:\n" +
                gro_mj_hr + " MJ/h\n" +
                gro_kw_hr + " kW\n" +
                gro_btu_hr + " BTU/h\n\n" +
                "Net Heat input:\n" +
                net_mj_hr + " MJ/h\n" +
                net_kw_hr + " kW\n" +
                net_btu_hr + " BTU/h\n\n"+
                "All values are based on a " + gasType + " calorific value of " + cal_val + " MJ/m³";
    }

    public String getResults() {
        return results;
    }

}
