// Stand-in for the platform's kd.bos.algo.Algo: the factory of DataSetBuilders.
package kd.bos.algo;

public class Algo {

    private Algo() {
    }

    public static Algo create(String algoKey) {
        return new Algo();
    }

    public DataSetBuilder createDataSetBuilder(RowMeta rowMeta) {
        return new DataSetBuilder(rowMeta);
    }
}
