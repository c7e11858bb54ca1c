/*
 * Named entry with thumb and file that sorts ascending by weight; compareTo subtracts the weights.
 */
package com.torbedor.ReadComponent.ReadModule.Config;

public class Config_Read_Summary implements Comparable<Config_Read_Summary> {

    public String name;
    public String thumb;
    public String file;
    public int weight;

    @Override
    public int compareTo(Config_Read_Summary another) {
        return weight - another.weight;
    }
}
