/*
 * Generates a synthetic dataset of data items, which are object and property pairs, each with a
 * list of candidate values. One candidate per item is picked at random as the truth and written to
 * a truth file, and numbered sources' claims go as delimited rows to claims files. The constructor
 * builds both output paths and opens the writers. init then runs the setup steps in the order they
 * depend on each other. Subclasses implement createDataset and send each claim through addClaim,
 * which updates per-value counts and rolls the claims output over to a new numbered file.
 */
import au.com.bytecode.opencsv.CSVWriter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.math3.random.JDKRandomGenerator;
import org.apache.commons.math3.random.RandomGenerator;
import org.apache.commons.math3.random.UniformRandomGenerator;

abstract class SyntheticDatasetCreator {
	private int numOfObjects;
	private int numOfProperties;
	private int numOfDistinctValues;
	private int numOfSources;
	private char delimiter;
	protected List<String> sources;
	protected List<Double> dataItemCoverage;
	private CtrlDataItemCoverageDistribution coverageMethodId;
	private double diCoverageUniformValue;
	/**
	 * Maps each source id to its claims, starting with an empty list per source in initSources.
	 */
	protected HashMap<String, List<SourceClaim>> sourcesClaims;
	protected List<String[]> dataItems;
	protected List<List<String>> dataItemsValues;
	/**
	 * Maps a data item key (object id followed by property id) to a map from each candidate value
	 * to the number of claims made for it.
	 */
	protected HashMap<String, HashMap<String, Integer>> numOfSourcePerDataItemValue;
	/**
	 * Per-source count of claims that carried the true value, reset to empty by init.
	 */
	protected HashMap<String, Integer> numOfTrueValuePerSource;
	protected BufferedWriter writer;
	private BufferedWriter truthWriter;
	protected String fileName;
	private String truthFileName;

	public enum CtrlDataItemCoverageDistribution {
		Uniform, Exponential
	}

	public enum CtrlDistinctValueDistribution {
		Uniform, EightyTwenty, Exponential
	}

	public enum valueSimilarity {
		Similar, DissSimilar
	}

	/**
	 * Suffix of the current claims file, advanced by addClaim on each rollover.
	 */
	protected int writtenFileNumber = 0;
	protected int claimId = 0;
	protected int numberOfClaims = 0;
	protected int fileEntriesCount = 0;

	protected HashMap<String, String> groundTruth;
	protected CtrlDistinctValueDistribution numOfDifferentValueMethod;
	protected int sourceDependencyControlMethod = -1;
	protected valueSimilarity valuesSimilarityMethod = valueSimilarity.DissSimilar;

	public SyntheticDatasetCreator(int numOfObjects, int numOfProperties, int numOfDistinctValues, int numOfSources,
			CtrlDataItemCoverageDistribution coverageMethodId, double diCoverageUniformValue, String dataSetFolder,
			CtrlDistinctValueDistribution numOfDifferentValueMethod, valueSimilarity similarityID, char delim) {
		this.delimiter = delim;
		this.valuesSimilarityMethod = similarityID;
		this.numOfObjects = numOfObjects;
		this.numOfProperties = numOfProperties;
		this.numOfDistinctValues = numOfDistinctValues;
		this.numOfSources = numOfSources;
		this.coverageMethodId = coverageMethodId;
		this.diCoverageUniformValue = diCoverageUniformValue;
		this.numOfDifferentValueMethod = numOfDifferentValueMethod;

		// For 10 sources, 100 objects, 5 properties, 4 values and coverage 0.5 the prefix is
		// 10S-100O-5P-4DistVal-0.5dic-, so the first claims file is
		// claims/10S-100O-5P-4DistVal-0.5dic-0.txt and the truth file has the same name under
		// truth.
		String name = numOfSources + "S-" + numOfObjects + "O-" + numOfProperties + "P-" + numOfDistinctValues
				+ "DistVal-" + diCoverageUniformValue + "dic-";

		fileName = dataSetFolder + "/claims/";
		File claimsFolder = new File(fileName);
		claimsFolder.mkdirs();
		fileName = fileName + name;
		truthFileName = dataSetFolder + "/truth/";
		File truthFolder = new File(truthFileName);
		truthFolder.mkdirs();
		truthFileName = truthFileName + name;

		// On an IOException the trace is printed and any writer that failed to open stays null.
		try {
			writer = openFile(fileName + writtenFileNumber + ".txt");
			truthWriter = openFile(truthFileName + writtenFileNumber + ".txt");
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Coverage uses the sizes of dataItems and sources, and the counters and ground truth need
	 * dataItemsValues filled. Ground truth is written and its file closed here, so this runs once
	 * per instance.
	 */
	protected void init() {
		System.out.println("Start Initialization...");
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

		System.out.println("Start writing Ground truth...");
		generateGroundTruth();
		System.out.println("Start writing dataset...");
	}

	abstract void createDataset();

	/**
	 * diKey must come from initNumOfSourcePerDataItemValue and value must be one of that item's
	 * candidates, or get returns null and unboxing throws. The count rises even when the row is
	 * not written.
	 */
	protected void addClaim(String objectIdentifier, String propertyName, String value, String source, String diKey) {
		int temp = numOfSourcePerDataItemValue.get(diKey).get(value) + 1;
		numOfSourcePerDataItemValue.get(diKey).put(value, temp);

		// Pre-increment gives each call a new id starting at 1, and the two counters grow only for
		// rows that writeClaim reports as written.
		if (writeClaim(writer, ++claimId, objectIdentifier, propertyName, value, "null", source)) {
			numberOfClaims++;
			fileEntriesCount++;
		}
		// start a new output file once the current one is full
		if (fileEntriesCount > 75000) {
			// The test is strictly greater, so a file holds 75001 rows before it is closed and the
			// next numbered file is opened. On an IOException the trace is printed and
			// fileEntriesCount keeps its value.
			try {
				writer.flush();
				writer.close();
				System.out.println("wrote file " + writtenFileNumber);
				writtenFileNumber++;
				writer = openFile(fileName + writtenFileNumber + ".txt");
				fileEntriesCount = 0;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	protected void generateGroundTruth() {
		groundTruth = new HashMap<String, String>();
		for (int i = 0; i < dataItems.size(); i++) {

			// rand lies in [0, 1e9), so the remainder is a valid index: with 3 candidates and rand
			// 1000000 the index is 1. An item with no candidates makes the remainder throw
			// ArithmeticException.
			int rand = (int) (Math.random() * 1000000000);
			rand = rand % dataItemsValues.get(i).size();
			String di = dataItems.get(i)[0] + dataItems.get(i)[1];
			String value = dataItemsValues.get(i).get(rand);
			groundTruth.put(di, value);
			writeTrueValue(truthWriter, dataItems.get(i)[0], dataItems.get(i)[1], value);
		}

		// Closing here ends the truth file, so every truth row must be written in this one pass.
		try {
			truthWriter.flush();
			truthWriter.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	protected void initNumOfSourcePerDataItemValue() {
		numOfSourcePerDataItemValue = new HashMap<String, HashMap<String, Integer>>();
		for (int i = 0; i < dataItems.size(); i++) {
			HashMap<String, Integer> valSrcTemp = new HashMap<String, Integer>();
			for (String val : dataItemsValues.get(i)) {
				valSrcTemp.put(val, 0);
			}
			// Object id and property id are joined with no separator, the same key form used by
			// groundTruth and addClaim.
			String diKey = dataItems.get(i)[0] + dataItems.get(i)[1];
			numOfSourcePerDataItemValue.put(diKey, valSrcTemp);
		}

	}

	protected void initSources() {
		sources = new ArrayList<String>();
		sourcesClaims = new HashMap<String, List<SourceClaim>>();
		for (int i = 0; i < numOfSources; i++) {
			String id = "Source" + i;
			sources.add(id);
			sourcesClaims.put(id, new ArrayList<SourceClaim>());
		}
	}

	protected void initDataItemsCoverage() {
		dataItemCoverage = new ArrayList<Double>();

		if (coverageMethodId == CtrlDataItemCoverageDistribution.Uniform) {
			// Every source gets the same count, e.g. 100 items at 0.5 give 50.0.
			double cov = dataItems.size() * diCoverageUniformValue;
			for (int i = 0; i < numOfSources; i++) {
				dataItemCoverage.add(cov);
			}
		} else if (coverageMethodId == CtrlDataItemCoverageDistribution.Exponential) {
			double cov;
			for (int i = 0; i < numOfSources; i++) {
				// The count grows exponentially with the source index, and truncation plus one
				// keeps it between 1 and the item count. With 10 items and 5 sources, source 0
				// gets 1, source 2 gets 2 and source 4 gets 10. With a single source the exponent
				// is 0/0, NaN, which casts to 0, giving coverage 1.
				double value = (dataItems.size() - 1.0) * ((Math.exp(4 * i / ((double) (sources.size() - 1))) - 1.0)
						/ (Math.exp(4) - 1.0));
				cov = (int) value;
				cov = cov + 1;
				dataItemCoverage.add(cov);
			}

		}
	}

	protected void initDataItems() {
		dataItems = new ArrayList<String[]>();
		// Items are ordered object by object, so index o * numOfProperties + p holds Object o with
		// Property p.
		for (int o = 0; o < numOfObjects; o++) {
			for (int p = 0; p < numOfProperties; p++) {
				String[] di = new String[2];
				di[0] = "Object" + o;
				di[1] = "Property" + p;
				dataItems.add(di);
			}
		}

	}

	protected void initDataItemsDiffValues() {
		dataItemsValues = new ArrayList<List<String>>();
		if (numOfDifferentValueMethod == CtrlDistinctValueDistribution.Uniform) {
			for (int i = 0; i < dataItems.size(); i++) {
				dataItemsValues.add(generateValues(numOfDistinctValues));
			}
		} else if (numOfDifferentValueMethod == CtrlDistinctValueDistribution.EightyTwenty) {
			// The fixed seed repeats which items get the larger share on each run, while the
			// values themselves still come from Math.random.
			RandomGenerator baseGenerator = new JDKRandomGenerator();
			baseGenerator.setSeed(17399225432l);
			UniformRandomGenerator randomGenerator = new UniformRandomGenerator(baseGenerator);
			for (int i = 0; i < dataItems.size(); i++) {
				double rand = randomGenerator.nextNormalizedDouble();
				// map the range [-sqrt(3), sqrt(3)] to [0, 1]
				rand = ((rand + Math.sqrt(3)) / (2 * Math.sqrt(3)));
				// 20% of data items get 80% of the distinct values, the rest
				// get 20% of them
				double num;
				if (rand < 0.2) {
					num = numOfDistinctValues * 8.0 / 10.0;
				} else {
					num = numOfDistinctValues * 2.0 / 10.0;
				}
				// Keeps at least one value, and turns a lone value into two so a wrong value can
				// exist; 5 to 9 distinct give 1 after truncation for the 20% branch, raised to 2.
				if ((int) num == 0) {
					num = 1;
				} else if ((int) num == 1) {
					num = 2;
				}
				dataItemsValues.add(generateValues((int) num));
			}
		} else if (numOfDifferentValueMethod == CtrlDistinctValueDistribution.Exponential) {
			int size = dataItems.size();
			for (int i = 0; i < dataItems.size(); i++) {
				// Scales from 1 at the first item to exactly numOfDistinctValues at the last. With
				// 5 values and 10 items, item 0 gets 1 and item 9 gets 5, and truncation drops
				// middle items to the lower integer.
				double num = (numOfDistinctValues - 1) * (Math.exp((2 * i) / ((double) dataItems.size())) - 1.0)
						/ (Math.exp((2.0 * (size - 1)) / (size)) - 1.0) + 1;
				dataItemsValues.add(generateValues((int) num));
			}
		}
	}

	private List<String> generateValues(int max) {
		List<String> values = new ArrayList<String>();
		// Similar gives Value0 up to Value(max-1). DissSimilar gives random integers as text,
		// which can repeat. A max of 0 gives an empty list.
		if (valuesSimilarityMethod == valueSimilarity.Similar) {
			for (int s = 0; s < max; s++) {
				values.add("Value" + s);
			}
		} else if (valuesSimilarityMethod == valueSimilarity.DissSimilar) {
			for (int s = 0; s < max; s++) {
				int rand = (int) (Math.random() * 1000000000);
				values.add(String.valueOf(rand));
			}
		}

		return values;
	}

	private BufferedWriter openFile(String fileName) throws IOException {
		// CREATE with TRUNCATE_EXISTING overwrites a file left by an earlier run with the same
		// parameters.
		return Files.newBufferedWriter(Paths.get(fileName), StandardCharsets.UTF_8, StandardOpenOption.CREATE,
				StandardOpenOption.TRUNCATE_EXISTING);
	}

	private boolean writeClaim(BufferedWriter writer, int claimId, String objectIdentifier, String propertyName,
			String propertyValueString, String timeStamp, String sourceId) {
		// Null or blank values are not written and are reported as false, so addClaim does not
		// count them.
		if (propertyValueString == null || propertyValueString.trim().isEmpty()) {
			return false;
		}
		try {
			claimId++;
			// A new CSVWriter wraps the shared writer for each row with the configured delimiter.
			// Its columns are id, object, property, value, source and the timestamp text passed
			// in.
			CSVWriter csvWriter = new CSVWriter(writer, this.delimiter);
			String[] lineComponents = { String.valueOf(claimId), objectIdentifier, propertyName, propertyValueString,
					sourceId, timeStamp };
			csvWriter.writeNext(lineComponents);
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	private boolean writeTrueValue(BufferedWriter writer, String objectIdentifier, String propertyName,
			String propertyValueString) {
		boolean result = true;
		try {
			// Truth rows have three columns: object, property and true value.
			CSVWriter csvWriter = new CSVWriter(writer, this.delimiter);
			String[] lineComponents = { objectIdentifier, propertyName, propertyValueString };
			csvWriter.writeNext(lineComponents);
		} catch (Exception e) {
			result = false;
		}
		return result;
	}
}
