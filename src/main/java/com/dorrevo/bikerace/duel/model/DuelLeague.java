/*
 * Holds one league parsed from JSON, with its name, id, bonus and minimum trophies. The numeric id
 * selects the league's presentation: a small and a big drawable, a hex colour string and a flavour
 * quote. Ids 1 to 8 each have their own entry. Any other id falls back to the id-1 icon and
 * colour, but gets an empty quote.
 */
package com.dorrevo.bikerace.duel.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.fastmotorrace.xgame.R;

import org.json.JSONException;
import org.json.JSONObject;

public class DuelLeague {
	public String getName() { return name; }

    private String name;

    public int getId() { return id; }

	private int id;

	private int bonus;

    public int getMinTrophies() {
        return minTrophies;
    }

	private int minTrophies;

    public int getBonus() { return bonus; }

	/**
	 * Reads "name", "id", "bonus" and "minTrophies" in that order. A JSONException is only
	 * printed, and later fields stay null or zero. An id left at zero then takes the fallback
	 * branches below.
	 */
	public DuelLeague(JSONObject jsonObject) {
		try {
			this.name = jsonObject.getString("name");
			this.id = jsonObject.getInt("id");
			this.bonus = jsonObject.getInt("bonus");
			this.minTrophies = jsonObject.getInt("minTrophies");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Resolves the drawable through ContextCompat, so the context must be able to load app
	 * resources. An unknown id shows the id-1 icon.
	 */
	public Drawable getIcon(Context context) {
		switch (id) {
		case 1:
			return ContextCompat.getDrawable(context, R.drawable.duel_league_baby);
		case 2:
			return ContextCompat.getDrawable(context, R.drawable.duel_league_biker);
		case 3:
			return ContextCompat.getDrawable(context, R.drawable.duel_league_twisted);
		case 4:
			return ContextCompat.getDrawable(context, R.drawable.duel_league_hotrider);
		case 5:
			return ContextCompat.getDrawable(context, R.drawable.duel_league_littlemonster);
		case 6:
			return ContextCompat.getDrawable(context, R.drawable.duel_league_insane);
		case 7:
			return ContextCompat.getDrawable(context, R.drawable.duel_league_elite);
		case 8:
			return ContextCompat.getDrawable(context, R.drawable.duel_league_inhuman);
		default:
			return ContextCompat.getDrawable(context, R.drawable.duel_league_baby);
		}
	}

	/**
	 * Uses the same id mapping as getIcon, but with the large drawables. The fallback is again the
	 * id-1 image.
	 */
	public Drawable getBigIcon(Context context) {
		switch (id) {
		case 1:
			return ContextCompat.getDrawable(context, R.drawable.duel_league_big_baby);
		case 2:
			return ContextCompat.getDrawable(context, R.drawable.duel_league_big_biker);
		case 3:
			return ContextCompat.getDrawable(context, R.drawable.duel_league_big_twisted);
		case 4:
			return ContextCompat.getDrawable(context, R.drawable.duel_league_big_hotrider);
		case 5:
			return ContextCompat.getDrawable(context, R.drawable.duel_league_big_littlemonster);
		case 6:
			return ContextCompat.getDrawable(context, R.drawable.duel_league_big_insane);
		case 7:
			return ContextCompat.getDrawable(context, R.drawable.duel_league_big_elite);
		case 8:
			return ContextCompat.getDrawable(context, R.drawable.duel_league_big_inhuman);
		default:
			return ContextCompat.getDrawable(context, R.drawable.duel_league_big_baby);
		}
	}

	/**
	 * Returns a "#RRGGBB" string rather than a colour int, so the caller has to parse it. An
	 * unknown id gets the id-1 colour.
	 */
	public String getColor() {
		switch (id) {
		case 1:
			return "#4D96CB";
		case 2:
			return "#F0B789";
		case 3:
			return "#A6A6A6";
		case 4:
			return "#FBCD1E";
		case 5:
			return "#87CB82";
		case 6:
			return "#F86E58";
		case 7:
			return "#AC68E4";
		case 8:
			return "#69FBF9";
		default:
			return "#4D96CB";
		}
	}

	/**
	 * Unlike the icon and colour lookups, there is no default branch, so an id outside 1 to 8
	 * returns "". The typographic quote marks are part of each string.
	 */
	public String getQuote() {
		String quote = "";

		switch (id) {
		case 1:
			quote = "“There is always a beginning for everything”";
			break;
		case 2:
			quote = "“Bikers love exploring new roads and living adventures”";
			break;
		case 3:
			quote = "“These twisted riders have a passion for dangerous roads and adrenaline experiencies”";
			break;
		case 4:
			quote = "“So fast and audacious that wherever they pass they leave a trail of fire”";
			break;
		case 5:
			quote = "“They are so good at what they do that any road on a cliff is just a joke”";
			break;
		case 6:
			quote = "“A normal mind can not understand how these guys ride”";
			break;
		case 7:
			quote = "“These riders are nothing less than the best in the world.”";
			break;
		case 8:
			quote = "“Few people have said they saw these pilots in the blink of an eye.”";
			break;
		}

		return quote;
	}
}
