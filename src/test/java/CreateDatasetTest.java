/*
 * End-to-end tests for a synthetic claims generator: most tests run the command-line entry point
 * and then read the CSV files it writes, while one test builds the generator directly to inspect
 * its per-item value lists. The run helper captures standard output so that error messages can be
 * compared. The rows helper flattens every file in a folder into comma-split fields. The
 * claimsPerSource helper joins each claim to its data item's true value, so a test can count each
 * source's claims and its true claims.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs createDataset as a user does, or the generator where its fields show what the files cannot,
 * and reads the claims and truth files back.
 */
public class CreateDatasetTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Appends "-f folder" to the arguments and splits on single spaces, so no argument value may
	 * contain a space; returns everything main printed, trimmed.
	 */
	private static String run(String folder, String args) {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			createDataset.main((args + " -f " + folder).split(" "));
		} finally {
			// Restored in finally so that an exception from main cannot leave later output
			// captured.
			System.setOut(out);
		}
		return printed.toString().trim();
	}

	/** The unquoted fields of each line of every file in the folder, files in name order. */
	private static List<String[]> rows(File folder) throws IOException {
		List<String[]> rows = new ArrayList<String[]>();
		File[] files = folder.listFiles();
		// Sorting by file name keeps rows in a stable order when the output is split across
		// several files.
		Arrays.sort(files);
		for (File file : files) {
			for (String line : Files.readAllLines(file.toPath())) {
				rows.add(line.replace("\"", "").split(","));
			}
		}
		return rows;
	}

	/** For each source in order: its number of claims and of true claims. */
	private static int[][] claimsPerSource(String folder, int numOfSources) throws IOException {
		Map<String, String> truth = new HashMap<String, String>();
		for (String[] row : rows(new File(folder, "truth"))) {
			// Truth rows are keyed by object and property concatenated, which is the same key
			// built from claim columns 1 and 2 below.
			truth.put(row[0] + row[1], row[2]);
		}
		int[][] counts = new int[numOfSources][2];
		for (String[] row : rows(new File(folder, "claims"))) {
			// Column 4 holds "SourceN"; for example, "Source2" selects counts[2], so sources must
			// be numbered from zero up to numOfSources - 1.
			int[] source = counts[Integer.parseInt(row[4].substring("Source".length()))];
			source[0]++;
			if (truth.get(row[1] + row[2]).equals(row[3])) {
				source[1]++;
			}
		}
		return counts;
	}

	private int[][] generate(String args, int numOfSources) throws IOException {
		// Each call gets a fresh folder, so several generations within one test never mix their
		// files.
		String folder = tmp.newFolder().getPath();
		run(folder, args);
		return claimsPerSource(folder, numOfSources);
	}

	@Test
	public void writesTruthPerDataItemAndUniformCoverageAndTruth() throws IOException {
		String folder = tmp.getRoot().getPath();
		// Five objects times four properties gives 20 data items; coverage 0.5 gives each source
		// 10 claims, and truth 0.5 makes 5 of those claims true.
		run(folder, "-src 3 -obj 5 -prop 4 -ctrlV uniform -v 3 -ctrlC uniform -cov 0.5 -ctrlT uniform -t 0.5 -s sim");
		List<String[]> truth = rows(new File(folder, "truth"));
		HashSet<String> dataItems = new HashSet<String>();
		for (String[] row : truth) {
			dataItems.add(row[0] + "/" + row[1]);
		}
		assertEquals(20, truth.size());
		assertEquals(20, dataItems.size());
		for (int[] source : claimsPerSource(folder, 3)) {
			assertEquals(10, source[0]);
			assertEquals(5, source[1]);
		}
	}

	@Test
	public void sourceTruthModelsSetTheTrueClaimsOfEachSource() throws IOException {
		// With ten objects, one property and coverage 1, each source claims all 10 items.
		String args = "-src 10 -obj 10 -prop 1 -ctrlV uniform -v 2 -ctrlC uniform -cov 1 -s sim -ctrlT ";
		for (String model : new String[] { "fo", "fp", "80o", "80p" }) {
			// The fo and fp models make a source all true (10) or all false (0), while the 80
			// models give 8 or 2 true claims.
			int high = model.startsWith("8") ? 8 : 10;
			int low = model.startsWith("8") ? 2 : 0;
			int highSources = 0;
			for (int[] source : generate(args + model, 10)) {
				assertTrue(model, source[1] == high || source[1] == low);
				highSources += source[1] == high ? 1 : 0;
			}
			// optimistic models make most sources mostly true, pessimistic ones most mostly false
			assertEquals(model, model.endsWith("o"), highSources > 5);
		}
		int[][] exponential = generate(args + "exp", 10);
		// Under exp, the first source has no true claims and the last has all 10.
		assertEquals(0, exponential[0][1]);
		assertEquals(10, exponential[9][1]);
		int trueClaims = 0;
		for (int[] source : generate(args + "r", 10)) {
			trueClaims += source[1];
		}
		// Across 100 claims, the random model must give some true claims but not all true.
		assertTrue(trueClaims > 0 && trueClaims < 100);
	}

	@Test
	public void exponentialCoverageGrowsFromOneItemToEveryItem() throws IOException {
		// Four objects times three properties gives 12 items: the first source claims 1 item,
		// counts never fall, and the last source claims all 12.
		int[][] sources = generate("-src 5 -obj 4 -prop 3 -ctrlV uniform -v 2 -ctrlC exp -cov 0 -ctrlT r -s sim", 5);
		assertEquals(1, sources[0][0]);
		for (int i = 1; i < sources.length; i++) {
			assertTrue(sources[i - 1][0] <= sources[i][0]);
		}
		assertEquals(12, sources[4][0]);
	}

	private List<List<String>> distinctValues(SyntheticDatasetCreator.CtrlDistinctValueDistribution method,
			SyntheticDatasetCreator.valueSimilarity similarity, int numOfDistinctValues) throws IOException {
		SyntheticDatasetCreatorControlingSourcesTrueValues generator = new SyntheticDatasetCreatorControlingSourcesTrueValues(
				2, 10, 2, method, numOfDistinctValues, SyntheticDatasetCreator.CtrlDataItemCoverageDistribution.Uniform, 1,
				tmp.newFolder().getPath(), SyntheticDatasetCreatorControlingSourcesTrueValues.CtrlSrcTruthDistribution.NoControl,
				0, similarity, ',');
		generator.createDataset();
		// Returns one list of candidate values per data item, which the written files do not show.
		return generator.dataItemsValues;
	}

	@Test
	public void distinctValueModelsAndSimilarity() throws IOException {
		List<String> similar = Arrays.asList("Value0", "Value1", "Value2", "Value3", "Value4", "Value5", "Value6",
				"Value7", "Value8", "Value9");
		for (List<String> values : distinctValues(SyntheticDatasetCreator.CtrlDistinctValueDistribution.Uniform,
				SyntheticDatasetCreator.valueSimilarity.Similar, 10)) {
			assertEquals(similar, values);
		}
		// distinct values, then the sizes of the 80% and the 20% items; a lone value is raised to two
		for (int[] expected : new int[][] { { 10, 8, 2 }, { 6, 4, 2 }, { 4, 3, 1 } }) {
			HashSet<Integer> sizes = new HashSet<Integer>();
			for (List<String> values : distinctValues(SyntheticDatasetCreator.CtrlDistinctValueDistribution.EightyTwenty,
					SyntheticDatasetCreator.valueSimilarity.DissSimilar, expected[0])) {
				sizes.add(values.size());
				for (String value : values) {
					// Throws if a dissimilar value is not an integer, which fails the test.
					Integer.parseInt(value);
				}
			}
			assertEquals(new HashSet<Integer>(Arrays.asList(expected[1], expected[2])), sizes);
		}
		List<List<String>> exponential = distinctValues(SyntheticDatasetCreator.CtrlDistinctValueDistribution.Exponential,
				SyntheticDatasetCreator.valueSimilarity.Similar, 10);
		assertEquals(1, exponential.get(0).size());
		for (int i = 1; i < exponential.size(); i++) {
			assertTrue(exponential.get(i - 1).size() <= exponential.get(i).size());
			assertTrue(exponential.get(i).size() <= 10);
		}
	}

	@Test
	public void refusesMissingOptionsWrongKeywordsAndCoverageOutOfRange() {
		// The folder is never created, so the final assertion shows that every rejection happens
		// before anything is written.
		String folder = new File(tmp.getRoot(), "out").getPath();
		String args = "-src 2 -obj 2 -prop 1 -ctrlV uniform -v 2 -ctrlC uniform -cov 1 -ctrlT r -s sim";
		// The -f option is still appended, so only -src is missing here.
		assertEquals("Missing arguments.", run(folder, args.replace("-src 2 ", "")));
		for (String option : new String[] { "-s sim", "-ctrlC uniform", "-ctrlT r", "-ctrlV uniform" }) {
			// Replaces each keyword value with "other" while keeping its option flag.
			String printed = run(folder, args.replace(option, option.split(" ")[0] + " other"));
			assertTrue(printed, printed.startsWith("Unexpected exception:Wrong "));
		}
		assertEquals("Unexpected exception:Out of range value for the coverage, shold be between zero and one.",
				run(folder, args.replace("-cov 1", "-cov 1.5")));
		assertFalse(new File(folder).exists());
	}

	@Test
	public void claimsAfterTheFirst75000GoOnInASecondFile() throws IOException {
		String folder = tmp.getRoot().getPath();
		// Two sources times 40000 items at full coverage gives 80000 claims, split across two
		// files.
		run(folder, "-src 2 -obj 40000 -prop 1 -ctrlV uniform -v 2 -ctrlC uniform -cov 1 -ctrlT r -s sim");
		File[] files = new File(folder, "claims").listFiles();
		Arrays.sort(files);
		assertEquals(2, files.length);
		int first = Files.readAllLines(files[0].toPath()).size();
		assertTrue(first >= 75000);
		assertEquals(80000 - first, Files.readAllLines(files[1].toPath()).size());
	}
}
