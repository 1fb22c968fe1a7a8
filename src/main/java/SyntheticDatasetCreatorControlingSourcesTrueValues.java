import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;

import org.apache.commons.math3.random.JDKRandomGenerator;
import org.apache.commons.math3.random.RandomGenerator;
import org.apache.commons.math3.random.UniformRandomGenerator;

/**
 * Controls how many claims of each source match the ground truth.
 */
public class SyntheticDatasetCreatorControlingSourcesTrueValues extends SyntheticDatasetCreator {
	public enum CtrlSrcTruthDistribution {
		NoControl, Uniform, FullyOptimistic, FullyPessimistic, Optimistic80, Pessimistic80, Exponential
	}

	private CtrlSrcTruthDistribution controlSrcTrueValMethod;
	private double percentageOfTrueValuePerSource;

	public SyntheticDatasetCreatorControlingSourcesTrueValues(int numOfSources, int numOfObjects, int numOfProperties,
			CtrlDistinctValueDistribution numOfDifferentValueMethod, int numOfDistinctValues,
			CtrlDataItemCoverageDistribution dataItemCoverageMethodID, double diCoverageUniformValue,
			String dataSetFolder, CtrlSrcTruthDistribution controlSrcTrueValMethod, double percentageOfTrueValuePerSource,
			valueSimilarity similarityID, char delim) {
		super(numOfObjects, numOfProperties, numOfDistinctValues, numOfSources, dataItemCoverageMethodID,
				diCoverageUniformValue, dataSetFolder, numOfDifferentValueMethod, similarityID, delim);
		this.controlSrcTrueValMethod = controlSrcTrueValMethod;
		this.percentageOfTrueValuePerSource = percentageOfTrueValuePerSource;
	}

	/**
	 * Repeats the base init steps instead of calling init(), so the start messages are not
	 * printed.
	 */
	@Override
	public void createDataset() {
		// Init Sources
		initSources();

		// Init DataItems
		initDataItems();

		// Init DataItems Coverage
		initDataItemsCoverage();

		// Init DataItems Different Values
		initDataItemsDiffValues();

		// Init HashMap
		initNumOfSourcePerDataItemValue();

		// Initialization of number of true value per source
		numOfTrueValuePerSource = new HashMap<String, Integer>();

		generateGroundTruth();

		int numOfDataItems = dataItems.size();
		int diIndex = 0;
		int valueIndex = 0;
		int expectedNumTrueValPerSrc = 0;

		RandomGenerator baseGenerator = new JDKRandomGenerator();
		// Same seed as the value distribution, so each source's truth share is reproducible.
		baseGenerator.setSeed(17399225432l);
		UniformRandomGenerator randomGenerator = new UniformRandomGenerator(baseGenerator);
		String value = "";
		for (int sourceId = 1; sourceId <= sources.size(); sourceId++) {
			String source = sources.get(sourceId - 1);
			// Coverage is truncated and then capped at the item count, so a Uniform fraction above
			// 1 cannot make the loop below endless.
			int numOfProvidedDataItems = (int) (dataItemCoverage.get(sourceId - 1)).doubleValue();
			// if source coverage is larger than number of dataItems
			if (numOfProvidedDataItems > dataItems.size()) {
				numOfProvidedDataItems = dataItems.size();
			}
			// //////////////////// Control mechanism to force each source
			// to have certain number of true value

			// Each source provides the given percentage of true values
			if (controlSrcTrueValMethod == CtrlSrcTruthDistribution.Uniform) {
				// With 40 provided items and 0.75 this gives 30 true claims.
				expectedNumTrueValPerSrc = (int) (percentageOfTrueValuePerSource * numOfProvidedDataItems);
			} else if (controlSrcTrueValMethod == CtrlSrcTruthDistribution.FullyPessimistic) {
				double tempRand = randomGenerator.nextNormalizedDouble();
				// since this generator return random number between -sqrt(3)
				// and sqrt(3), here we convert the value to be between 0 and 1
				tempRand = ((tempRand + Math.sqrt(3)) / (2 * Math.sqrt(3)));
				// 20% source with 100% true value, 80% sources with 0%
				if (tempRand < 0.2) {
					expectedNumTrueValPerSrc = numOfProvidedDataItems;
				} else {
					expectedNumTrueValPerSrc = 0;
				}

			} else if (controlSrcTrueValMethod == CtrlSrcTruthDistribution.FullyOptimistic) {
				double tempRand = randomGenerator.nextNormalizedDouble();
				// since this generator return random number between -sqrt(3)
				// and sqrt(3), here we convert the value to be between 0 and 1
				tempRand = ((tempRand + Math.sqrt(3)) / (2 * Math.sqrt(3)));
				// 20% source with 0% true value, 80% sources with 100%
				if (tempRand < 0.2) {
					expectedNumTrueValPerSrc = 0;
				} else {
					expectedNumTrueValPerSrc = numOfProvidedDataItems;
				}
			} else
				if (controlSrcTrueValMethod == CtrlSrcTruthDistribution.Pessimistic80) {

					double tempRand = randomGenerator.nextNormalizedDouble();
					// since this generator return random number between
					// -sqrt(3)
					// and sqrt(3), here we convert the value to be between 0
					// and 1
					tempRand = ((tempRand + Math.sqrt(3)) / (2 * Math.sqrt(3)));
					// 20% source with 80% true value, 80% sources with 20%
					if (tempRand < 0.2) {
						// Integer arithmetic: 7 items give 56 / 10, which is 5 true claims.
						expectedNumTrueValPerSrc = numOfProvidedDataItems * 8 / 10;
					} else {
						expectedNumTrueValPerSrc = numOfProvidedDataItems * 2 / 10;
					}
				} else if (controlSrcTrueValMethod == CtrlSrcTruthDistribution.Optimistic80) {

					double tempRand = randomGenerator.nextNormalizedDouble();
					// since this generator return random number between
					// -sqrt(3)
					// and sqrt(3), here we convert the value to be between 0
					// and 1
					tempRand = ((tempRand + Math.sqrt(3)) / (2 * Math.sqrt(3)));
					// 20% source with 20% true value, 80% sources with 80%
					// true value
					if (tempRand < 0.2) {
						expectedNumTrueValPerSrc = numOfProvidedDataItems * 2 / 10;
					} else {
						expectedNumTrueValPerSrc = numOfProvidedDataItems * 8 / 10;
					}
				} else if (controlSrcTrueValMethod == CtrlSrcTruthDistribution.Exponential) {
					// Exponential grows from 0 true claims for the first source to all of them for
					// the last.
					expectedNumTrueValPerSrc = (int) (numOfProvidedDataItems
							* (Math.exp(sourceId / (double) sources.size()) - Math.exp(1 / (double) sources.size()))
							/ (Math.E - Math.exp(1 / (double) sources.size())));
				}

			int numOfTrueValPerSrc = 0;
			// ////////////////// End of control mechanism

			// Control not to have provide same data item by the source
			HashSet<Integer> providedDataItemsIndex = new HashSet<Integer>();
			// True claims go to the first picks, which are random items, so which items are
			// correct is random.
			for (int x = 0; x < numOfProvidedDataItems; x++) {
				boolean newDI = false;
				while (!newDI) {
					int rand = (int) (Math.random() * 1000000000);
					// Rejection sampling of items; it slows as coverage nears the item count but
					// always ends because coverage is capped.
					diIndex = rand % numOfDataItems;
					if (providedDataItemsIndex.contains(diIndex)) {
						newDI = false;
					} else {
						newDI = true;
					}
				}

				providedDataItemsIndex.add(diIndex); // Control not to repeat
														// providing same data
														// item twice

				String diKey = dataItems.get(diIndex)[0] + dataItems.get(diIndex)[1];

				// NoControl picks any value at random and only counts matches.
				if (controlSrcTrueValMethod == CtrlSrcTruthDistribution.NoControl) {
					int rand = (int) (Math.random() * 1000000000);
					valueIndex = rand % dataItemsValues.get(diIndex).size();
					value = dataItemsValues.get(diIndex).get(valueIndex);
					if (groundTruth.get(diKey).equals(value)) {
						numOfTrueValPerSrc++;
					}
				} else if (numOfTrueValPerSrc < expectedNumTrueValPerSrc) {
					value = groundTruth.get(diKey);
					numOfTrueValPerSrc++;
				} else {

					boolean notGoodVal = true;
					// An item with a single value can only repeat the truth, so that claim is true
					// even though it is not counted.
					if (dataItemsValues.get(diIndex).size() != 1) {
						while (notGoodVal) {
							int rand = (int) (Math.random() * 1000000000);
							valueIndex = rand % dataItemsValues.get(diIndex).size();
							value = dataItemsValues.get(diIndex).get(valueIndex);
							if (!groundTruth.get(diKey).equals(value)) {
								notGoodVal = false;
							}
						}
					} else {
						value = dataItemsValues.get(diIndex).get(0);
					}
				}
				addClaim(dataItems.get(diIndex)[0], dataItems.get(diIndex)[1], value, source, diKey);
			}
			// The count covers only claims that were forced true or matched by chance, not those
			// from single-value items.
			numOfTrueValuePerSource.put(source, numOfTrueValPerSrc);
		}
		// Closes the last claims file; the next run must start from a new instance.
		try {
			writer.flush();
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
