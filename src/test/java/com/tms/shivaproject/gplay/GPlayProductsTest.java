/*
 * Checks that getAllProducts returns all five orb pack SKUs, in order from pack 1 to pack 5.
 */
package com.tms.shivaproject.gplay;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class GPlayProductsTest {

    @Test
    public void allProductsInDeclarationOrder() {
        assertEquals(Arrays.asList("sku_orb_pack1", "sku_orb_pack2", "sku_orb_pack3", "sku_orb_pack4", "sku_orb_pack5"),
                GPlayProducts.getAllProducts());
    }
}
