package com.calronex.postag;

import com.calronex.postag.models.Clothing;
import com.calronex.postag.models.ClothingType;
import com.calronex.postag.models.SeasonType;

import java.util.Arrays;
import java.util.List;

public class Constants {

    /**
     * The brand-search pages: one per clothing type and season, with the title of its tab.
     * Only tops and bottoms are tagged by season; the other types are tagged with the default season (spring/summer).
     */
    public static final List<Clothing> CLOTHING_LIST = Arrays.asList(
            new Clothing(ClothingType.CLOTHING_TYPE_TOP, SeasonType.SEASON_SPRING_SUMMER, "Spring/Summer Tops"),
            new Clothing(ClothingType.CLOTHING_TYPE_TOP, SeasonType.SEASON_FALL_WINTER, "Fall/Winter Tops"),
            new Clothing(ClothingType.CLOTHING_TYPE_BOTTOM, SeasonType.SEASON_SPRING_SUMMER, "Spring/Summer Bottoms"),
            new Clothing(ClothingType.CLOTHING_TYPE_BOTTOM, SeasonType.SEASON_FALL_WINTER, "Fall/Winter Bottoms"),
            new Clothing(ClothingType.CLOTHING_TYPE_JACKET, SeasonType.SEASON_SPRING_SUMMER, "Jackets"),
            new Clothing(ClothingType.CLOTHING_TYPE_DRESS, SeasonType.SEASON_SPRING_SUMMER, "Dresses"),
            new Clothing(ClothingType.CLOTHING_TYPE_BAG, SeasonType.SEASON_SPRING_SUMMER, "Bags"),
            new Clothing(ClothingType.CLOTHING_TYPE_SHOE, SeasonType.SEASON_SPRING_SUMMER, "Shoes"),
            new Clothing(ClothingType.CLOTHING_TYPE_JEWELRY, SeasonType.SEASON_SPRING_SUMMER, "Accessories"),
            new Clothing(ClothingType.CLOTHING_TYPE_OTHER, SeasonType.SEASON_SPRING_SUMMER, "Other"));
}
