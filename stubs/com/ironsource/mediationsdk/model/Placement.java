// Stand-in for the IronSource SDK's placement (not served by any registry).
package com.ironsource.mediationsdk.model;

public class Placement {
}
