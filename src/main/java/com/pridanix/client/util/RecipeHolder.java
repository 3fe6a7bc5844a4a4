/*
 * Lists the recipes available for a target entity and the entities alongside it. getAllRecipesFrom
 * counts entities per Dna, adds the target itself, then walks every recipe from DnaMap.getRecipes
 * and works out how many times it can be made from those counts. Each match becomes a RecipeHolder
 * carrying the product Dna, the recipe, its index in that Dna's recipe array and the craftable
 * amount.
 */
package com.pridanix.client.util;

import com.pridanix.client.C;
import com.pridanix.client.entity.Entity;
import com.pridanix.core.api.dna.Dna;
import com.pridanix.core.api.dna.Recipe;
import com.pridanix.core.dna.DnaMap;

import fabrica.ge.Ge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * One recipe match: amount is the number of times it can be made, 0 when an ingredient is short,
 * and -1 when the recipe lists no ingredient pairs.
 */
public class RecipeHolder
{
    public final Dna dna;
    public final Recipe recipe;
    public final int amount;
    public final int recipeIndex;

    public RecipeHolder(Dna dna, Recipe recipe, int amount, int recipeIndex)
    {
        this.dna = dna;
        this.recipe = recipe;
        this.amount = amount;
        this.recipeIndex = recipeIndex;
    }

    /**
     * A null container yields an empty list after logging.
     */
    public static ArrayList<RecipeHolder> getAllRecipesFrom(Entity targetEntity, ArrayList<Entity> entities)
    {
        ArrayList<RecipeHolder> recipes = new ArrayList<RecipeHolder>();

        if (entities == null)
        {
            Ge.log.e("Empty container when crafting with " + targetEntity);
            return recipes;
        }

        Map<Dna, Integer> countsMap = new HashMap<Dna, Integer>();

        // Count all entities
        int length = entities.size();
        // Counts entities per Dna; duplicates accumulate, so three entities sharing a Dna give 3.
        for (int i=0; i<length; i++)
        {
            Entity entity = entities.get(i);

            Integer count = countsMap.get(entity.dna);
            count = count == null ? 1 : count + 1;
            countsMap.put(entity.dna, count);
        }

        // Add selected entity
        Integer count = countsMap.get(targetEntity.dna);
        // The target counts as one more of its Dna, even when it is also in the list.
        count = count == null ? 0 : count;
        countsMap.put(targetEntity.dna, count + 1);

        for (Dna dna : DnaMap.getRecipes())
        {
            for (int recipeIndex=0; recipeIndex < dna.recipes.length; recipeIndex++)
            {
                Recipe recipe = dna.recipes[recipeIndex];
                boolean useSelectedEntity = false;
                boolean ingredientsNeeded = false;
                boolean usesCrafter = false;
                // -1 means no limiting ingredient has been seen yet; the value ends as the
                // smallest number of batches any ingredient allows.
                int minCount = -1;

                short[] ingredients = recipe.ingredients;
                // ingredients alternates amount and Dna id. Example: {2, 5, 1, 9} needs two of Dna
                // 5 and one of Dna 9; with counts 4 and 3 the recipe can be made min(4/2, 3/1) = 2
                // times. Stopping at length - 1 ignores a trailing odd value.
                for (int i = 0; i < ingredients.length - 1; i += 2)
                {
                    short ingredientAmount = ingredients[i];
                    short ingredientDnaId = ingredients[i + 1];
                    if (ingredientDnaId == targetEntity.dna.id)
                    {
                        useSelectedEntity = true;
                    }

                    Dna ingredient = DnaMap.get(ingredientDnaId);
                    // The low bit of the ingredient's actions sets usesCrafter, which keeps the
                    // recipe out of the player listing below.
                    if ((ingredient.actions & 0x1) == 1)
                    {
                        usesCrafter = true;
                    }

                    if (countsMap.containsKey(ingredient))
                    {
                        int containerCount = countsMap.get(ingredient);

                        if (containerCount >= ingredientAmount)
                        {
                            if (ingredientAmount > 0)
                            {
                                // Integer division: 7 in the container with 3 needed gives 2
                                // batches.
                                int amount = containerCount / ingredientAmount;

                                if (amount < minCount || minCount == -1)
                                {
                                    minCount = amount;
                                }
                            }
                            else
                            {
                                // A present ingredient with amount 0 or less only matters if no
                                // earlier ingredient set a count; it then makes the result 1 when
                                // nothing else limits it.
                                if (minCount == -1)
                                {
                                    ingredientsNeeded = true;
                                }
                            }
                        }
                        else
                        {
                            if (ingredientAmount > 0)
                            {
                                // An ingredient present but short forces 0, and later ingredients
                                // cannot raise it, since their batch counts are never below 0.
                                minCount = 0;
                            }
                        }
                    }

                    else
                    {
                        // An ingredient absent from the counts forces 0, whatever amount it needs.
                        minCount = 0;
                    }
                }

                if (minCount == -1 && ingredientsNeeded)
                {
                    minCount = 1;
                }

                // For the player, every recipe without a crafter-flagged ingredient is listed; for
                // another target, only recipes that use the target's Dna. Either way, recipes with
                // amount 0 are still listed.
                if (targetEntity == C.player && !usesCrafter)
                {
                    recipes.add(new RecipeHolder(dna, recipe, minCount, recipeIndex));
                }

                else if (useSelectedEntity)
                {
                    recipes.add(new RecipeHolder(dna, recipe, minCount, recipeIndex));
                }
            }
        }

        return recipes;
    }
}
