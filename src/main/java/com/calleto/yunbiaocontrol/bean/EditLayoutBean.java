/*
 * Models an edited layout as a tree of nested static classes. EditLayoutBean wraps an int status
 * and one LayoutBean, which holds the layout's name, resolution and ids plus a ContentBean.
 * ContentBean in turn holds header and footer flags, String fields such as start, end and weekDay,
 * and two lists, center and move, of region objects with their own container, image, text and
 * music settings. Every class is a plain mutable holder with no logic or validation. Setters keep
 * the reference they are given, so a list or nested object passed in stays shared with the caller.
 */
package com.calleto.yunbiaocontrol.bean;

import java.util.List;

/**
 * The outer class only pairs a status code with the layout; status defaults to 0, and layout stays
 * null until setLayout is called, so walking the tree from a fresh instance hits null here.
 */
public class EditLayoutBean {

    private int status;
    private LayoutBean layout;

    public int getStatus() {
        return status;
    }

    /**
     * Returns the stored LayoutBean itself, not a copy, so edits made through it change this
     * object's state.
     */
    public LayoutBean getLayout() {
        return layout;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setLayout(LayoutBean layout) {
        this.layout = layout;
    }

    /**
     * This is a different type from the top-level com.calleto.yunbiaocontrol.bean.LayoutBean. Here
     * direction and id are ints, whereas that class holds them as Strings. Import carefully,
     * because the simple names clash.
     */
    public static class LayoutBean {

        private String name;
        /**
         * resolution is kept as a String; nothing in this class parses or checks it.
         */
        private String resolution;
        private int direction;
        /**
         * content is the only nested object in LayoutBean and is null until setContent is called,
         * so getContent().getCenter() on a fresh instance throws NullPointerException.
         */
        private ContentBean content;
        private int id;
        private String layoutImg;
        private int usecount;
        /**
         * splitScreen is a String rather than a boolean or number; this class neither parses nor
         * checks it.
         */
        private String splitScreen;
        /**
         * layoutType appears both here and in ContentBean; the two ints are set separately and
         * nothing keeps them equal.
         */
        private int layoutType;

        public String getName() {
            return name;
        }

        public String getResolution() {
            return resolution;
        }

        public int getDirection() {
            return direction;
        }

        public ContentBean getContent() {
            return content;
        }

        public int getId() {
            return id;
        }

        public String getLayoutImg() {
            return layoutImg;
        }

        public int getUsecount() {
            return usecount;
        }

        public String getSplitScreen() {
            return splitScreen;
        }

        public int getLayoutType() {
            return layoutType;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setResolution(String resolution) {
            this.resolution = resolution;
        }

        public void setDirection(int direction) {
            this.direction = direction;
        }

        public void setContent(ContentBean content) {
            this.content = content;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setLayoutImg(String layoutImg) {
            this.layoutImg = layoutImg;
        }

        public void setUsecount(int usecount) {
            this.usecount = usecount;
        }

        public void setSplitScreen(String splitScreen) {
            this.splitScreen = splitScreen;
        }

        public void setLayoutType(int layoutType) {
            this.layoutType = layoutType;
        }

        /**
         * ContentBean holds the layout's body: header and footer flags, the center and move region
         * lists, and several String and int settings, none of which are checked against one
         * another.
         */
        public static class ContentBean {

            /**
             * eDate and sDate keep their lowercase-first names, so their accessors are
             * getEDate/setEDate and getSDate/setSDate; under JavaBeans naming those accessors
             * expose properties called EDate and SDate, not eDate and sDate.
             */
            private String eDate;
            private int layoutType;
            /**
             * runType and resClearModel are ints with no range check, so any int, including a
             * negative one, is accepted, and each defaults to 0.
             */
            private int runType;
            /**
             * start and end, like eDate, sDate and weekDay, are plain Strings; no date or time
             * parsing happens here, and an empty or malformed value is stored as given.
             */
            private String start;
            private HeaderBean header;
            private FooterBean footer;
            private String weekDay;
            private String sDate;
            private int resClearModel;
            private String end;
            /**
             * center and move stay null until set, so code iterating them on a fresh ContentBean
             * must check for null; here an empty list and null are distinct states.
             */
            private List<CenterBean> center;
            private List<MoveBean> move;

            public String getEDate() {
                return eDate;
            }

            public int getLayoutType() {
                return layoutType;
            }

            public int getRunType() {
                return runType;
            }

            public String getStart() {
                return start;
            }

            public HeaderBean getHeader() {
                return header;
            }

            public FooterBean getFooter() {
                return footer;
            }

            public String getWeekDay() {
                return weekDay;
            }

            public String getSDate() {
                return sDate;
            }

            public int getResClearModel() {
                return resClearModel;
            }

            public String getEnd() {
                return end;
            }

            /**
             * Returns the stored list reference, so adding or removing items through it changes
             * this ContentBean directly.
             */
            public List<CenterBean> getCenter() {
                return center;
            }

            public List<MoveBean> getMove() {
                return move;
            }

            public void setEDate(String eDate) {
                this.eDate = eDate;
            }

            public void setLayoutType(int layoutType) {
                this.layoutType = layoutType;
            }

            public void setRunType(int runType) {
                this.runType = runType;
            }

            public void setStart(String start) {
                this.start = start;
            }

            public void setHeader(HeaderBean header) {
                this.header = header;
            }

            public void setFooter(FooterBean footer) {
                this.footer = footer;
            }

            public void setWeekDay(String weekDay) {
                this.weekDay = weekDay;
            }

            public void setSDate(String sDate) {
                this.sDate = sDate;
            }

            public void setResClearModel(int resClearModel) {
                this.resClearModel = resClearModel;
            }

            public void setEnd(String end) {
                this.end = end;
            }

            /**
             * Stores the given list without copying, so the caller keeps a live handle on this
             * object's center regions.
             */
            public void setCenter(List<CenterBean> center) {
                this.center = center;
            }

            public void setMove(List<MoveBean> move) {
                this.move = move;
            }

            /**
             * HeaderBean and FooterBean have the same shape, one boolean enabled that defaults to
             * false, but they are distinct types and cannot be assigned to each other.
             */
            public static class HeaderBean {

                private boolean enabled;

                public boolean isEnabled() {
                    return enabled;
                }

                public void setEnabled(boolean enabled) {
                    this.enabled = enabled;
                }
            }

            public static class FooterBean {

                private boolean enabled;

                public boolean isEnabled() {
                    return enabled;
                }

                public void setEnabled(boolean enabled) {
                    this.enabled = enabled;
                }
            }

            /**
             * CenterBean describes one entry of the center list: its type, a box given by width,
             * left, height and top, its rowId and id, optional image settings and a list of String
             * content items.
             */
            public static class CenterBean {

                private String type;
                private ContainerBean container;
                /**
                 * rowId and id are both Strings and are set independently; nothing here enforces
                 * their uniqueness across the center list.
                 */
                private String rowId;
                private String id;
                /**
                 * imageDetail is null until set, and this class does not tie its presence to the
                 * value of type.
                 */
                private ImageDetailBean imageDetail;
                private List<String> content;

                public String getType() {
                    return type;
                }

                public ContainerBean getContainer() {
                    return container;
                }

                public String getRowId() {
                    return rowId;
                }

                public String getId() {
                    return id;
                }

                public ImageDetailBean getImageDetail() {
                    return imageDetail;
                }

                public List<String> getContent() {
                    return content;
                }

                public void setType(String type) {
                    this.type = type;
                }

                public void setContainer(ContainerBean container) {
                    this.container = container;
                }

                public void setRowId(String rowId) {
                    this.rowId = rowId;
                }

                public void setId(String id) {
                    this.id = id;
                }

                public void setImageDetail(ImageDetailBean imageDetail) {
                    this.imageDetail = imageDetail;
                }

                public void setContent(List<String> content) {
                    this.content = content;
                }

                /**
                 * ContainerBean keeps width, left, height and top as Strings, so each value is
                 * stored as given, with no number parsing or unit check.
                 */
                public static class ContainerBean {

                    private String width;
                    private String left;
                    private String height;
                    private String top;

                    public String getWidth() {
                        return width;
                    }

                    public String getLeft() {
                        return left;
                    }

                    public String getHeight() {
                        return height;
                    }

                    public String getTop() {
                        return top;
                    }

                    public void setWidth(String width) {
                        this.width = width;
                    }

                    public void setLeft(String left) {
                        this.left = left;
                    }

                    public void setHeight(String height) {
                        this.height = height;
                    }

                    public void setTop(String top) {
                        this.top = top;
                    }
                }

                /**
                 * ImageDetailBean keeps all three settings as Strings, including isAutoPlay, which
                 * is text rather than a boolean; its accessor is getIsAutoPlay, so under JavaBeans
                 * naming the property is isAutoPlay, not autoPlay.
                 */
                public static class ImageDetailBean {

                    private String imagePlayType;
                    /**
                     * This playTime and the one in TextDetailBean are separate String fields on
                     * different types.
                     */
                    private String playTime;
                    private String isAutoPlay;

                    public String getImagePlayType() {
                        return imagePlayType;
                    }

                    public String getPlayTime() {
                        return playTime;
                    }

                    public String getIsAutoPlay() {
                        return isAutoPlay;
                    }

                    public void setImagePlayType(String imagePlayType) {
                        this.imagePlayType = imagePlayType;
                    }

                    public void setPlayTime(String playTime) {
                        this.playTime = playTime;
                    }

                    public void setIsAutoPlay(String isAutoPlay) {
                        this.isAutoPlay = isAutoPlay;
                    }
                }
            }

            /**
             * MoveBean describes one entry of the move list; unlike CenterBean it has no id, rowId
             * or imageDetail, but it carries a BgmusicBean and a TextDetailBean.
             */
            public static class MoveBean {

                private String type;
                /**
                 * container uses ContainerBeanX, a separate class whose four String fields match
                 * CenterBean.ContainerBean's in a different order, so a ContainerBean cannot be
                 * assigned here without copying each field across.
                 */
                private ContainerBeanX container;
                private BgmusicBean bgmusic;
                private TextDetailBean textDetail;
                /**
                 * content is a List of Strings like CenterBean's, and it is stored and returned by
                 * reference.
                 */
                private List<String> content;

                public String getType() {
                    return type;
                }

                public ContainerBeanX getContainer() {
                    return container;
                }

                public BgmusicBean getBgmusic() {
                    return bgmusic;
                }

                public TextDetailBean getTextDetail() {
                    return textDetail;
                }

                public List<String> getContent() {
                    return content;
                }

                public void setType(String type) {
                    this.type = type;
                }

                public void setContainer(ContainerBeanX container) {
                    this.container = container;
                }

                public void setBgmusic(BgmusicBean bgmusic) {
                    this.bgmusic = bgmusic;
                }

                public void setTextDetail(TextDetailBean textDetail) {
                    this.textDetail = textDetail;
                }

                public void setContent(List<String> content) {
                    this.content = content;
                }

                public static class ContainerBeanX {

                    private String width;
                    private String left;
                    private String top;
                    private String height;

                    public String getWidth() {
                        return width;
                    }

                    public String getLeft() {
                        return left;
                    }

                    public String getTop() {
                        return top;
                    }

                    public String getHeight() {
                        return height;
                    }

                    public void setWidth(String width) {
                        this.width = width;
                    }

                    public void setLeft(String left) {
                        this.left = left;
                    }

                    public void setTop(String top) {
                        this.top = top;
                    }

                    public void setHeight(String height) {
                        this.height = height;
                    }
                }

                /**
                 * BgmusicBean holds two Strings, name and music, that default to null, with no
                 * check that either is set.
                 */
                public static class BgmusicBean {

                    private String name;
                    private String music;

                    public String getName() {
                        return name;
                    }

                    public String getMusic() {
                        return music;
                    }

                    public void setName(String name) {
                        this.name = name;
                    }

                    public void setMusic(String music) {
                        this.music = music;
                    }
                }

                /**
                 * TextDetailBean holds seven settings, all as Strings, so fontSize and playTime
                 * are text that must be parsed by any code that needs numbers.
                 */
                public static class TextDetailBean {

                    private String fontFamily;
                    private String fontSize;
                    private String fontColor;
                    private String playTime;
                    private String playType;
                    private String background;
                    /**
                     * textAlign and background are stored verbatim; no set of allowed values is
                     * enforced.
                     */
                    private String textAlign;

                    public String getFontFamily() {
                        return fontFamily;
                    }

                    public String getFontSize() {
                        return fontSize;
                    }

                    public String getFontColor() {
                        return fontColor;
                    }

                    public String getPlayTime() {
                        return playTime;
                    }

                    public String getPlayType() {
                        return playType;
                    }

                    public String getBackground() {
                        return background;
                    }

                    public String getTextAlign() {
                        return textAlign;
                    }

                    public void setFontFamily(String fontFamily) {
                        this.fontFamily = fontFamily;
                    }

                    public void setFontSize(String fontSize) {
                        this.fontSize = fontSize;
                    }

                    public void setFontColor(String fontColor) {
                        this.fontColor = fontColor;
                    }

                    public void setPlayTime(String playTime) {
                        this.playTime = playTime;
                    }

                    public void setPlayType(String playType) {
                        this.playType = playType;
                    }

                    public void setBackground(String background) {
                        this.background = background;
                    }

                    public void setTextAlign(String textAlign) {
                        this.textAlign = textAlign;
                    }
                }
            }
        }
    }
}
